/*
 * Serializable holder of two public strings, type and loginType, with no behavior.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.io.Serializable;

public class AppInfoBean implements Serializable{
    public String type;
    public String loginType;
}
