/*
 * Immutable search-result group header that pairs a display title with the chat entity type whose
 * hits it collects; both are set once in the constructor and have no setters.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;

import java.io.Serializable;

/**
 * 搜索结果分组：the hits of one kind of chat.
 */
public class SearchListGroupUiVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private ChatEntityType chatEntityType;

    public SearchListGroupUiVo(String title, ChatEntityType chatEntityType) {
        this.title = title;
        this.chatEntityType = chatEntityType;
    }

    public String getTitle() {
        return title;
    }

    public ChatEntityType getChatEntityType() {
        return chatEntityType;
    }
}
