package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;

/**
 * 搜索结果分组：the hits of one kind of chat.
 */
public class SearchListGroupUiVo {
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
