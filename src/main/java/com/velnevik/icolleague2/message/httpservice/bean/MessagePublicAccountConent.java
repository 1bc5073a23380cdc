/*
 * Pairs a type string with a list of public-account message items in data.
 */
package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

public class MessagePublicAccountConent {
    public String type;
    public List<MessagePublicAccountBean> data;
}
