/*
 * Holds string keys named after light-app attributes (name, id, content, URLs, image, title flag),
 * each key equal to its own constant name, plus one integer constant.
 */
package com.velnevik.icolleague2.browserplugin.util;

public class BundleConstant {
    public static final String OA_NAME = "OA_NAME";// 应用名字
    public static final String OA_APPID = "OA_APPID";// 轻应用id
    public static final String OA_FROM = "OA_FROM";
    public static final String OA_CONTENT_DES = "OA_CONTENT_DES";// 轻应用内容
    public static final String OA_FROM_TITLE = "OA_FROM_TITLE";
    public static final String OA_INSTALL_URL = "OA_INSTALL_URL";
    public static final String OA_URL = "OA_URL";
    public static final String OA_IMG_URL = "OA_IMG_URL";// 轻应用图片
    public static final String OA_FORCE_SHOW_TITLE = "OA_FORCE_SHOW_TITLE";// 轻应用header是否显示某个title

    public static final int SELECT_PIC = 0x3f2;

}
