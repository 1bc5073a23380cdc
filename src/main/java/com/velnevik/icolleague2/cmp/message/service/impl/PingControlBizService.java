/*
 * Lazily creates one shared instance. Its only action sends a heartbeat message built by
 * PingRequestTool through the client's sendMessage, without a queue argument.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.PingRequestTool;

/**
 * 心跳业务：sends a ping through the normal queue; the server answers with Ping_Response (2).
 */
public class PingControlBizService {
    private static PingControlBizService instance;

    private PingControlBizService() {
    }

    /**
     * The method is synchronized so that two threads cannot both see null on first use and build
     * separate instances.
     */
    public static synchronized PingControlBizService getInstance() {
        if (instance == null) {
            instance = new PingControlBizService();
        }
        return instance;
    }

    public void sendPingRequest() {
        IColleagueClient.getInstance().sendMessage(PingRequestTool.buildPingRequestMessage());
    }
}
