/*
 * Public strings for id, title, three icon names and two text colors.
 */
package com.velnevik.icolleague2.utils.initdata;

public class ContactsNav {
	public String id;
	public String title;
	public String icon;
	public String norIcon;
	public String preIcon;
	public String textSelColor;
	public String textNorColor;
}
