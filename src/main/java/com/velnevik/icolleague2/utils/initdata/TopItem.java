package com.velnevik.icolleague2.utils.initdata;

/**
 * A fixed top entry of the chat list (<chat><top-item><t-item>).
 */
public class TopItem {
	public String title;
	public String icon;
	public String bage;
	public String content;
	public String optionalType;
	public String optionalPara;
	public String appcode;
}
