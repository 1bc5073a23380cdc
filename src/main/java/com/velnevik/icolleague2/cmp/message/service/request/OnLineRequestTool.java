/*
 * Builds the online request carrying the cached token, wrapped in a Request and then in a Message
 * with the next request sequence. The method only builds the message, and the caller sends it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

public class OnLineRequestTool {
    /**
     * 构建上线请求消息：sent after a successful sync; the server answers with OnLine_Response (8),
     * which lets the sender drain its queues.
     */
    public static IcolleagueProtocol.Message buildOnLineRequestMessage() {
        IcolleagueProtocol.OnLineRequest.Builder onLineRequestBuilder = IcolleagueProtocol.OnLineRequest.newBuilder();
        String token = CacheUtil.getInstance().getToken();
        // The token is set only when present. A null token yields an OnLine request with no token
        // field instead of a NullPointerException from the setter.
        if (token != null) {
            onLineRequestBuilder.setToken(token);
        }
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setOnLine(onLineRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.OnLine_Request);
        // The sequence is taken from the shared SequenceContext when the message is built.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
