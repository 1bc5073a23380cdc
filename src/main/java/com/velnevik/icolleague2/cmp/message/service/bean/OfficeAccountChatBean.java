package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

/**
 * 服务号会话：the chat that subscribing to a public account creates (orderpn.do data).
 */
public class OfficeAccountChatBean {

    public String chatId;
    public int chatType;
    public String creatorId;
    public String title;
    public int isTop;
    public String menu;
    public int orderNumber;
    public List<OfficeAccountChatMember> chatMembers;

}
