/*
 * Public-field holder for one member of a public account chat, as listed in
 * OfficeAccountChatBean.chatMembers.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 服务号会话成员
 */
public class OfficeAccountChatMember {

    public String chatId;
    public String userId;
    public int memberLevel;
    public String userName;

}
