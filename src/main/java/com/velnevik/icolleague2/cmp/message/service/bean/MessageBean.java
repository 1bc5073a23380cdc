package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 记录内容中的会话：the JSON content {chatId} of a record about one chat.
 */
public class MessageBean {

    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

}
