package com.velnevik.icolleague2.utils.initdata;

/**
 * A navigation item from init-android.xml: a main-screen module (<module><item>), a chat-room
 * tab (<chatroom-item><t-item>, chatType kept in tag and setTop in position) or a contacts tab
 * (<c-item>). Colours and icon names are raw strings.
 */
public class MenuItemNav {
	public String id;
	public String title;
	public String topTitle;
	public String icon;
	public String textNorColor;
	public String textSelColor;
	public String defaulturl;
	public String tag;
	public String appCode;
	public boolean hideTop;
	public String norIcon;
	public String preIcon;
	public String topBgColor;
	public String position;
	public String leftLogoIcon;
	public String topTitleColor;
	public String showRedDocType;
	public boolean showWaterMark;
	public boolean showScanner;
	public boolean defaultShow;
}
