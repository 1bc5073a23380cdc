/*
 * Declares the network calls for a chat room: sending text, @-text and attachment-backed messages
 * (image, voice, video, file, generic attach), marking a chat read, requesting message history and
 * filling gaps in it.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 聊天室网络服务
 */
public interface IChatRoomControlNetService {

    void sendTextMessage(String chatId, String tempId, String content);

    void sendChatAtTextMessage(String chatId, String tempId, String content);

    void sendImageMessage(String chatId, String tempId, String attachId);

    void sendVoiceMessage(String chatId, String tempId, String attachId);

    void sendVideoMessage(String chatId, String tempId, String attachId);

    void sendFileMessage(String chatId, String tempId, String attachId);

    void sendAttachMessage(String chatId, String tempId, String attachId, String content);

    void requestSetReadIndication(String chatId, IcolleagueProtocol.MessageRecord.Type sessionEntityType);

    void requestMessageList(String chatId, int count);

    /**
     * totalCount is passed as a String here, unlike the int count of requestMessageList.
     */
    void completionMessages(String chatId, String startMessageId, String lastMessageId, String totalCount);
}
