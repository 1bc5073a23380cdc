/*
 * One search hit. Id, title, parent and content are fixed at construction, while messageId, chatId
 * and chatRoomVo start out null and are filled through setters afterwards, so readers must allow
 * for them being absent.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.io.Serializable;

/**
 * 搜索结果条目：one hit of a message search, under the group of its chat type (parent).
 */
public class SearchListItemUiVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    /**
     * Stored as a plain int; nothing here checks that it matches an existing group.
     */
    private int parent;
    private String content;
    private String messageId;
    private String chatId;
    private ChatRoomVo chatRoomVo;

    public SearchListItemUiVo(String id, String title, int parent, String content) {
        this.id = id;
        this.title = title;
        this.parent = parent;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getParent() {
        return parent;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatRoomVo getChatRoomVo() {
        return chatRoomVo;
    }

    public void setChatRoomVo(ChatRoomVo chatRoomVo) {
        this.chatRoomVo = chatRoomVo;
    }
}
