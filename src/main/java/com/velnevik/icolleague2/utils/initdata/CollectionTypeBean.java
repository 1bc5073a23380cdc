package com.velnevik.icolleague2.utils.initdata;

/**
 * A collection type (<collection><type-item>).
 */
public class CollectionTypeBean {
	public String title;
	public String icon;
	public String id;
}
