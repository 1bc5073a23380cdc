/*
 * Builds the Login_Request message from a user code and password plus details of this device: its
 * unique code, an OS label and five descriptive strings. The five strings are written as unknown
 * fields numbered 7 to 11 on the LoginRequest, so they are serialized alongside its known fields
 * without named setters. The request is then wrapped in a Request and a Message with the next
 * shared request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.os.Build;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;

public class LoginRequestTool {

    /**
     * 构建登录请求消息
     *
     * @param userid 用户ID
     * @param pwd    密码
     * @return 登录请求消息
     */
    public static IcolleagueProtocol.Message buildLoginRequestMessage(String userid, String pwd) {
        IcolleagueProtocol.LoginRequest.Builder loginRequestBuilder = IcolleagueProtocol.LoginRequest.newBuilder();
        loginRequestBuilder.setUserCode(userid);
        loginRequestBuilder.setPassword(pwd);
        // The same device unique code is sent both as the device token here and as the device id
        // below.
        loginRequestBuilder.setDeviceToken(DeviceUtils.getDeviceUniqueCode());
        // A cached device type of exactly "1" selects "android_pad". Any other value, including
        // null, selects "android_phone".
        if (TextUtils.equals(CacheUtil.getInstance().getDeviceType(), "1")) {
            loginRequestBuilder.setOs("android_pad");
        } else {
            loginRequestBuilder.setOs("android_phone");
        }
        loginRequestBuilder.setDeviceId(DeviceUtils.getDeviceUniqueCode());
        loginRequestBuilder.setFrom(IcolleagueProtocol.From.Default);

        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        String deviceBrand = Build.BRAND;
        String deviceName = Build.PRODUCT;
        String currentVersion = PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext());

        // Field 7 is the brand and product joined with no separator, so brand "abc" and product
        // "xyz" give "abcxyz".
        UnknownFieldSet.Field field = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(deviceBrand + deviceName)).build();
        UnknownFieldSet.Field field_v = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(Build.VERSION.RELEASE)).build();
        // currentVersion comes from the app package through the shared Android context, so
        // ICContext must already hold that context.
        UnknownFieldSet.Field field_r = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(currentVersion)).build();
        UnknownFieldSet.Field field_b = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(deviceBrand)).build();
        UnknownFieldSet.Field field_m = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(Build.MODEL)).build();
        builder.addField(7, field);//设备名称
        builder.addField(8, field_v);//操作系统版本
        builder.addField(9, field_r);//app当前版本号
        builder.addField(10, field_b);//品牌
        builder.addField(11, field_m);//型号
        // setUnknownFields replaces any unknown fields already on the builder, so fields 7 to 11
        // are the only ones sent. Their numbers must not clash with the known fields of
        // LoginRequest.
        loginRequestBuilder.setUnknownFields(builder.build());
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setLogin(loginRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Login_Request);
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);

        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
