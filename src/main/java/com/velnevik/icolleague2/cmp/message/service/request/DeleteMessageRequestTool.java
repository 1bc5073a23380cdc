/*
 * Builds a request to delete the listed messages of one chat. A DeleteMessageRequest is wrapped in
 * a Request and then in a Message with the next request sequence, and the caller sends it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class DeleteMessageRequestTool {
    /**
     * 构建删除消息请求消息 → DeleteMessage_Response (50).
     */
    public static IcolleagueProtocol.Message buildDeleteMessageRequestMessage(String chatId, List<String> msgIds) {
        IcolleagueProtocol.DeleteMessageRequest.Builder deleteMessageBuilder = IcolleagueProtocol.DeleteMessageRequest.newBuilder();
        deleteMessageBuilder.setChatId(chatId);
        // addAllMsgId copies every id. A null list or a null element makes protobuf throw
        // NullPointerException, and an empty list yields a request with no ids.
        deleteMessageBuilder.addAllMsgId(msgIds);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setDeleteMessage(deleteMessageBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.DeleteMessage_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
