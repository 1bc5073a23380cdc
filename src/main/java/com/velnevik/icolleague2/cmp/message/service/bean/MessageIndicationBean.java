/*
 * Serializable holder for a chat event's JSON fields, with a getter and setter per field, so
 * instances can pass through Java serialization.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.io.Serializable;

/**
 * 系统指示内容：the JSON content of a chat event record {chatId, userId, value, disp, id}.
 */
public class MessageIndicationBean implements Serializable {

    /**
     * Fixed version id. Serialized copies stay loadable only while the fields remain compatible,
     * so bump it if they change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String chatId;
    private String userId;
    private String value;
    private String disp;
    private String id;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisp() {
        return disp;
    }

    public void setDisp(String disp) {
        this.disp = disp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
