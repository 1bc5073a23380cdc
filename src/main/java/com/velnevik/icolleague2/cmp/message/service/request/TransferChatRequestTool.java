/*
 * Builds the protocol message that asks the server to hand a chat's ownership to another user: the
 * chat and user ids go into a TransferChatRequest, that is wrapped in a Request, and the Request
 * in a Message typed TransferChat_Request.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class TransferChatRequestTool {
    /**
     * 构建转让群主请求消息 → TransferChat_Response (28).
     */
    public static IcolleagueProtocol.Message buildTransferChatRequest(String chatId, String userId) {
        IcolleagueProtocol.TransferChatRequest.Builder transferChatBuilder = IcolleagueProtocol.TransferChatRequest.newBuilder();
        transferChatBuilder.setChatId(chatId);
        transferChatBuilder.setUserId(userId);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setTransferChat(transferChatBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.TransferChat_Request);
        // The sequence comes from the process-wide SequenceContext singleton, so each call to this
        // builder uses up one request sequence number.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
