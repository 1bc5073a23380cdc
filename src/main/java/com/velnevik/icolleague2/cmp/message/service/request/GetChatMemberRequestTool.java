/*
 * Builds the request for one member of a chat, carrying both the chat id and the user id. It is
 * wrapped in a Request and then in a Message with the next request sequence, and the caller sends
 * it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class GetChatMemberRequestTool {
    /**
     * 构建获取会话成员请求消息 → GetChatMember_Response (42).
     */
    public static IcolleagueProtocol.Message buildGetChatMemberRequestMessage(String chatId, String userId) {
        IcolleagueProtocol.GetChatMemberRequest.Builder getChatMemberBuilder = IcolleagueProtocol.GetChatMemberRequest.newBuilder();
        // Neither id may be null, because each protobuf setter throws NullPointerException on null
        // instead of leaving the field unset.
        getChatMemberBuilder.setChatId(chatId);
        getChatMemberBuilder.setUserId(userId);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setGetChatMember(getChatMemberBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.GetChatMember_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
