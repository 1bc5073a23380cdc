/*
 * Builds the request that withdraws one sent message, named by chat id and message id. It is
 * wrapped in a Request and then in a Message with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class RescindMessageRequestTool {
    /**
     * 构建撤回消息请求消息 → RescindMessage_Response (48).
     */
    public static IcolleagueProtocol.Message buildRescindMessageRequestMessage(String chatId, String msgId) {
        IcolleagueProtocol.RescindMessageRequest.Builder rescindMessageBuilder = IcolleagueProtocol.RescindMessageRequest.newBuilder();
        // Both ids must be non-null, because protobuf setters throw NullPointerException on null;
        // each request names exactly one message.
        rescindMessageBuilder.setChatId(chatId);
        rescindMessageBuilder.setMsgId(msgId);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setRescindMessage(rescindMessageBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.RescindMessage_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
