package com.velnevik.icolleague2.utils.initdata;

/**
 * <emm><mdm open> : device management switch ("1" on).
 */
public class MDMConfig {
	public String open;
}
