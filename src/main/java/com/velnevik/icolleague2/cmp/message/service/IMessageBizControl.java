/*
 * Declares one entry point that takes each decoded protocol message for business handling.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 消息业务处理：processes every inbound message.
 */
public interface IMessageBizControl {

    void process(IcolleagueProtocol.Message message);
}
