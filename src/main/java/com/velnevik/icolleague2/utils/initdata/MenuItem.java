/*
 * Mutable holder of string fields for id, title, icon names, colors, optional parameter and type,
 * plus a boolean check flag, with no behavior.
 */
package com.velnevik.icolleague2.utils.initdata;

public class MenuItem {
	public String title;
	public String icon;
	public String norIconName;
	public String selIconName;
	public boolean check;
	public String norColor;
	public String selColor;
	public String optionalPara;
	public String optionalType;
	public String id;
}
