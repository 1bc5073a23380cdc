/*
 * Adds no fields of its own: the message for the given chat id and lastAction is built entirely by
 * ChatRoomDetailRequestTool.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class GetChatRequestTool {
    /**
     * 构建获取会话请求消息; the same message as ChatRoomDetailRequestTool.buildReqMessage.
     */
    public static IcolleagueProtocol.Message buildGetChatRequestMessage(String chatId, long lastAction) {
        return ChatRoomDetailRequestTool.buildReqMessage(chatId, lastAction);
    }
}
