/*
 * Builds the logout request from the token held in CacheUtil, wrapped in a Request and then in a
 * Message with the next request sequence. The method only builds the message, and the caller sends
 * it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

public class LogoutRequestTool {
    /**
     * 构建登出请求消息 with the current token; callers build it before the token is cleared.
     */
    public static IcolleagueProtocol.Message buildRequestMessage() {
        IcolleagueProtocol.LogoutRequest.Builder logoutRequestBuilder = IcolleagueProtocol.LogoutRequest.newBuilder();
        String token = CacheUtil.getInstance().getToken();
        // A missing token is skipped rather than set, because protobuf setters throw on null; the
        // request then goes out with no token field.
        if (token != null) {
            logoutRequestBuilder.setToken(token);
        }
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setLogout(logoutRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Logout_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
