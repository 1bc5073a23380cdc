/*
 * Builds, without sending, the message that asks to join a chat. An ApplyForJoinChatRequest goes
 * inside a Request, which goes inside a Message of type ApplyForJoinChat_Request with the next
 * request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class AddGroupRequstTool {
    /**
     * 构建申请入群请求消息 with the applicant's verify text → ApplyForJoinChat_Response (38).
     */
    public static IcolleagueProtocol.Message addGroup(String chatId, String verifyText) {
        IcolleagueProtocol.ApplyForJoinChatRequest.Builder applyBuilder = IcolleagueProtocol.ApplyForJoinChatRequest.newBuilder();
        // Both chatId and verifyText must be non-null, because generated protobuf setters throw
        // NullPointerException on null.
        applyBuilder.setChatId(chatId);
        applyBuilder.setVerifyText(verifyText);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setApplyForJoinChat(applyBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.ApplyForJoinChat_Request);
        // The sequence is drawn from the shared SequenceContext when the message is built, not
        // when it is sent.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
