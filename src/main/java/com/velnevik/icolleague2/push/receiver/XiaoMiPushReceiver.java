package com.velnevik.icolleague2.push.receiver;

import android.content.Context;

import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receives the registration id that MiPush hands the app after MiPushClient.registerPush, as
 * HuaweiPushReceiver does the Huawei token: the id is cached as the push token and the device is
 * then registered with it.
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		List<String> arguments = message.getCommandArguments();
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == ErrorCode.SUCCESS
				&& arguments != null && !arguments.isEmpty()) {
			CacheUtil.getInstance().setPushToken(arguments.get(0));
			PushUtil.registDevice();
		}
	}
}
