/*
 * Builds a bare Ping_Request message that has only a type and the next shared request sequence.
 * Unlike the other requests it carries no Request body.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class PingRequestTool {
    public static IcolleagueProtocol.Message buildPingRequestMessage() {
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setType(IcolleagueProtocol.MSG.Ping_Request);
        return messageBuilder.build();
    }
}
