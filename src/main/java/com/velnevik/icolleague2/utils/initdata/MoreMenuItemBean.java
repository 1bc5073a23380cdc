/*
 * Serializable holder of four strings: id, name, text color and icon id name. The four-argument
 * constructor assigns them in that order, and the no-argument one leaves them null.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.io.Serializable;

public class MoreMenuItemBean implements Serializable {
    public String id;
    public String name;
    public String textColor;
    public String iconIdName;

    public MoreMenuItemBean(){
    }

    public MoreMenuItemBean(String id,String name,String textColor,String iconIdName){
        this.id=id;
        this.name=name;
        this.textColor=textColor;
        this.iconIdName=iconIdName;
    }
}
