/*
 * Holds one public-account message item as plain string fields: message id, link, summary, picture
 * link and title.
 */
package com.velnevik.icolleague2.message.httpservice.bean;

public class MessagePublicAccountBean {
    public String msgId;
    public String url;
    public String summary;
    public String picUrl;
    public String title;
}
