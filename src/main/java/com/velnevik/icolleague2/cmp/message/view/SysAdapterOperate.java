/*
 * Callback interface with one method that reports a send request for a message id and protocol
 * message status.
 */
package com.velnevik.icolleague2.cmp.message.view;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public interface SysAdapterOperate {
    /**
     * 发送请求通知
     * @param id
     * @param messageStatus
     */
    void onSendRequest(String id, IcolleagueProtocol.MessageRecord.MessageStatus messageStatus);
}
