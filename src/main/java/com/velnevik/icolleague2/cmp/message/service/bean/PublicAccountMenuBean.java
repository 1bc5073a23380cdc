package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

/**
 * 服务号菜单项：type 1 click, 2 open url, 3 other; children form a sub-menu.
 */
public class PublicAccountMenuBean {

    public String name;
    public int type;
    public String url;
    public List<PublicAccountMenuBean> children;

}
