/*
 * Title, id and two icon names as public strings, with no behavior.
 */
package com.velnevik.icolleague2.utils.initdata;

public class ContactsItem {
	public String title;
	public String id;
	public String norIconName;
	public String selIconName;
}
