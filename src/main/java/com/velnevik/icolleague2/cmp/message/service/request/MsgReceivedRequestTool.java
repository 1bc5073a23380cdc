package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class MsgReceivedRequestTool {
    /**
     * 构建消息回执：acknowledges a received message by its msgid. Like the other indications it
     * gets no sequence and no request part, so no reply is awaited.
     */
    public static IcolleagueProtocol.Message buildRequestMessage(String msgId) {
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.MsgReceived_Indication);
        messageBuilder.setMsgid(msgId);
        return messageBuilder.build();
    }
}
