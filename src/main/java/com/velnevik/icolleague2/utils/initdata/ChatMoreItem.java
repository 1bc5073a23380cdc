/*
 * Public string fields for id, title, two icon names, app code, optional parameter, optional type
 * and open, with no logic.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 聊天菜单项
 */
public class ChatMoreItem {
    public String id;
    public String title;
    public String norIconName;
    public String selIconName;
    public String appCode;
    public String optionalPara;
    public String optionalType;
    public String open;
}
