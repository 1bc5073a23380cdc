/*
 * Four public strings, label, id, type and unedit, with no logic.
 */
package com.velnevik.icolleague2.utils.initdata;

public class ContactsInfoItem {
	public String label;
	public String id;
	public String type;
	public String unedit;
}
