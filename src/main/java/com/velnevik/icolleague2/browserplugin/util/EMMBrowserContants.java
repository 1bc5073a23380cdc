/*
 * Holds the intent-extra key EMMBrowserUtil uses to pass EMMBrowserSettings.
 */
package com.velnevik.icolleague2.browserplugin.util;

public class EMMBrowserContants {
    public static final String EMM_BROWSER_SETTINGS = "ic_browser_settings";//嵌入式浏览器参数设置
}
