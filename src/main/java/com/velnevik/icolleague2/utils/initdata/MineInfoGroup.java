/*
 * Pairs a group name with its list of ContactsInfoItem entries.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

public class MineInfoGroup {
	public String name;// 组名
	public List<ContactsInfoItem> contactsInfoItems;// 组内数据
}
