package com.velnevik.icolleague2.cmp.message.service.util.alg;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 算法上下文：holds what the server's handshake indication announced for the current connection
 * (NetWork clears it on every disconnect). The payload itself travels as plain protobuf.
 */
public class ALGContext {
    private static ALGContext instance;

    private IcolleagueProtocol.HandShakeIndication algPojo;

    private ALGContext() {
    }

    public static synchronized ALGContext getInstance() {
        if (instance == null) {
            instance = new ALGContext();
        }
        return instance;
    }

    public synchronized void setAlgPojo(IcolleagueProtocol.HandShakeIndication algPojo) {
        this.algPojo = algPojo;
    }
}
