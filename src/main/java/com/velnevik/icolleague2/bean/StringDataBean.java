/*
 * One selectable option: a title plus a check flag that starts false.
 */
package com.velnevik.icolleague2.bean;

/**
 * App购物引导可多选
 */
public class StringDataBean {
    public String title;
    public boolean isCheck = false;
}
