/*
 * Holds app name, code, URL and type strings, plus an integer browserHeight and an untunnel flag.
 */
package com.velnevik.icolleague2.utils.initdata;

public class AppStoreBrowserItem {
    public String appName;
    public String appCode;
    public String url;
    public int browserHeight;
    public boolean untunnel;
    public String type;
}
