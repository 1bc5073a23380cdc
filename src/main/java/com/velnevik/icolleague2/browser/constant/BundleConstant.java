/*
 * Shared string keys and two request codes. ICCordovaFragment uses OA_BROWSER_SETTINGS as the key
 * for its Serializable settings in the fragment arguments, so the key must match on both the
 * writing and the reading side.
 */
package com.velnevik.icolleague2.browser.constant;

public class BundleConstant {
    public final static String OA_INSTALL_URL = "OA_INSTALL_URL";
    public final static String OA_URL = "OA_URL";
    public final static String OA_FORCE_SHOW_TITLE = "OA_FORCE_SHOW_TITLE";
    public final static String OA_NAME = "OA_NAME";
    public final static String OA_FROM = "OA_FROM";
    public final static String OA_CONTENT_DES = "OA_CONTENT_DES";
    public final static String OA_IMG_URL = "OA_IMG_URL";
    public final static String OA_APPCODE = "OA_APPCODE";
    public final static String OA_APPID = "OA_APPID";
    public final static String OA_BROWSER_SETTINGS = "ic_browser_settings";
    /**
     * The two request codes differ by one, 1010 and 1011 in decimal, so results for each can be
     * told apart.
     */
    public final static int SELECT_PIC = 0x3f2;//上传图片
    public final static int SELECT_FILE = 0x3f3;//上传文件
}
