/*
 * Public fields describing a menu: a version string, an int display flag and a list of menu
 * entries.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MenuBean {

    public String version;
    public int isDisp;
    public List<PublicAccountMenuBean> menus;

}
