/*
 * Template content: a title, a send time, a url and the ordered list of its items.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class TemplateTextContentBean {

    public String title;
    public String sendTime;
    public String url;
    public List<TemplateTextItemBean> data;

}
