/*
 * Builds a member-management request for one user in one chat with the given action type, wrapped
 * in a Request and then in a Message. Unlike most builders here, it draws no sequence of its own.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ManageChatMemberRequestTool {
    /**
     * 构建成员管理请求消息 (kick, set or cancel admin) → ManageChatMember_Response (30). The caller
     * takes the sequence itself, so that it can match the response to this request.
     */
    public static IcolleagueProtocol.Message buildRequestBuild(IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType type,
                                                               String userId, String chatId, int sequence) {
        IcolleagueProtocol.ManageChatMemberRequest.Builder manageChatMemberBuilder = IcolleagueProtocol.ManageChatMemberRequest.newBuilder();
        manageChatMemberBuilder.setChatId(chatId);
        manageChatMemberBuilder.setUserId(userId);
        // type, userId and chatId must all be non-null, because each protobuf setter throws on
        // null.
        manageChatMemberBuilder.setManageChatMemberType(type);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setManageChatMember(manageChatMemberBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.ManageChatMember_Request);
        // The caller's sequence is used unchanged, so the caller has to take a fresh one from
        // SequenceContext.
        messageBuilder.setSequence(sequence);
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
