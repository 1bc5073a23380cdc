/*
 * Builds the request that answers an interactive record by pairing the record's id with the chosen
 * status in an InterActiveRequest. That request is wrapped in a Request and then in a Message with
 * the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class InterActiveRequestTool {
    /**
     * 构建交互处理请求消息 (accept, refuse or ignore an invitation or application, by its record id)
     * → InterActive_Response (32).
     */
    public static IcolleagueProtocol.Message buildRequestMessage(String id, IcolleagueProtocol.MessageRecord.MessageStatus status) {
        IcolleagueProtocol.InterActiveRequest.Builder interActiveBuilder = IcolleagueProtocol.InterActiveRequest.newBuilder();
        interActiveBuilder.setId(id);
        // status is the protocol's MessageRecord enum, not entity.MessageStatus, so callers must
        // convert it; a null in either argument throws in the protobuf setter.
        interActiveBuilder.setStatus(status);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setInterActive(interActiveBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.InterActive_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
