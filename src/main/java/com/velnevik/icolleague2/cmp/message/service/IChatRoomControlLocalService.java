/*
 * Declares local chat room calls: clearing unread badges, summing them, and fetching a chat room
 * by id.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

/**
 * 聊天室本地服务
 */
public interface IChatRoomControlLocalService {

    void clearChatRoomBadgeNum(String chatId);

    long clearSysMessageBadgeNum();

    int getTotalBadgeNum();

    ChatRoomVo getChatRoomById(String chatId);
}
