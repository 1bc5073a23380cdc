package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 消息观察者：registered on MessageSubject for one or more message types.
 */
public interface IMessageObserver {

    void receive(IcolleagueProtocol.Message message);
}
