/*
 * Builds the first request of a connection: an InitRequest that names the platform as android and
 * carries the device's unique code. It is wrapped in a Request and then in a Message with the next
 * request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DeviceUtils;

public class InitRequestTool {
    /**
     * 构建初始化请求消息：the first message on every new connection, written straight to the channel
     * by NetWork.connect. The server answers with Init_Response (16).
     */
    public static IcolleagueProtocol.Message buildInitRequestMessage() {
        IcolleagueProtocol.InitRequest.Builder initRequestBuilder = IcolleagueProtocol.InitRequest.newBuilder();
        initRequestBuilder.setOs("android");
        // The device code is read from DeviceUtils each time a message is built, and a null code
        // would make the protobuf setter throw.
        initRequestBuilder.setDeviceId(DeviceUtils.getDeviceUniqueCode());
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setInit(initRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Init_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
