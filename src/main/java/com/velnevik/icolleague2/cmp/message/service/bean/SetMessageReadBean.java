package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

/**
 * 消息已读内容：the JSON content of a read record (120) {chatId, userId, msgIds[]}: userId read the listed messages of chatId.
 */
public class SetMessageReadBean {

    private String chatId;
    private String userId;
    private List<String> msgIds;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

}
