package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 消息接收者：the channel handler hands every inbound message to the receiver set on NetWork.
 */
public interface IMessageReceiver {

    void receiveMessage(IcolleagueProtocol.Message message);
}
