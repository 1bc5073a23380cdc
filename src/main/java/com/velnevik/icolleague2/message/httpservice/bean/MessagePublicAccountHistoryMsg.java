/*
 * Holds one history entry: its message items in pnmsg, plus a numeric id, a message type and the
 * send date as a string.
 */
package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

public class MessagePublicAccountHistoryMsg {
    public List<MessagePublicAccountBean> pnmsg;
    public int id;
    public int msgType;
    public String sendDate;
}
