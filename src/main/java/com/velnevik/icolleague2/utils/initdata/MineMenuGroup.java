package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

/**
 * A group of the mine or system-settings menu (<menu-group name><menu .../>). menuItems stays
 * null when the group has no menu children.
 */
public class MineMenuGroup {
	public String name;// 组名
	public List<MenuItem> menuItems;// 组内菜单
}
