/*
 * Holds open and logLevel strings, nested DynamicodeConfig and MDMConfig objects, and a
 * randomKeyboard flag.
 */
package com.velnevik.icolleague2.utils.initdata;

public class EMMConfigItem {
	public String open;
	public String logLevel;
	public DynamicodeConfig dynamicodeConfig;
	public boolean randomKeyboard;// 安全键盘
	public MDMConfig mdmConfig;
}
