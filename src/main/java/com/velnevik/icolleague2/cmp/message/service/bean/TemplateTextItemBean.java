/*
 * One template item, made of four string fields and an int align value.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class TemplateTextItemBean {

    public String fv;
    public String fn;
    public String fc;
    public String fs;
    public int align;
}
