package com.velnevik.icolleague2.utils.initdata;

/**
 * <emm><dynamicode open> : dynamic code login switch ("1" on).
 */
public class DynamicodeConfig {
	public String open;
}
