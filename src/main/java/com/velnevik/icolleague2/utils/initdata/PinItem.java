/*
 * Four public string fields: id, name, default value and API URL.
 */
package com.velnevik.icolleague2.utils.initdata;

public class PinItem {
	public String id;
	public String name;
	public String defaultValue;
	public String apiUrl;
}
