/*
 * Builds the RegisterDevice_Request message that reports this device. It carries the cached push
 * token, the device's unique code and, as unknown field 3, the manufacturer name. The
 * RegisterDeviceRequest is wrapped in a Request and a Message with the next shared request
 * sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;

public class RegisterDeviceRequestTool {

    /**
     * 构建注册设备请求消息
     *
     * @return 注册设备请求消息
     */
    public static IcolleagueProtocol.Message buildRegisterDeviceRequestMessage() {
        IcolleagueProtocol.RegisterDeviceRequest.Builder registerDeviceRequestBuilder = IcolleagueProtocol.RegisterDeviceRequest.newBuilder();
        // The push token is read from the cache at build time, and a null token makes the protobuf
        // setter throw.
        registerDeviceRequestBuilder.setDeviceToken(CacheUtil.getInstance().getPushToken());
        registerDeviceRequestBuilder.setDeviceId(DeviceUtils.getDeviceUniqueCode());

        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        // This uses Build.MANUFACTURER, while the login request reports Build.BRAND, and the two
        // values can differ on the same device.
        String deviceBrand = Build.MANUFACTURER;
        UnknownFieldSet.Field field = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(deviceBrand)).build();
        builder.addField(3, field);//设备厂商
        // setUnknownFields replaces any earlier unknown fields, so field 3 is the only extra field
        // sent.
        registerDeviceRequestBuilder.setUnknownFields(builder.build());

        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setRegisterDevice(registerDeviceRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.RegisterDevice_Request);
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);

        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }

}
