/*
 * Pairs a template type string with the template content it carries.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class TemplateTextBean {

    public String type;
    public TemplateTextContentBean data;
}
