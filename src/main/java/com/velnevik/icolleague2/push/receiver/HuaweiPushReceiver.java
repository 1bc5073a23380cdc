package com.velnevik.icolleague2.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * Receives the push token that the vendor push service hands the app after
 * HMSAgent.Push.getToken (extra "token"). The token is kept here (PushUtil deletes it on logout)
 * and in the cache, and the device is then registered with it.
 */
public class HuaweiPushReceiver extends BroadcastReceiver {

	public static String token;

	@Override
	public void onReceive(Context context, Intent intent) {
		String received = intent == null ? null : intent.getStringExtra("token");
		if (TextUtils.isEmpty(received)) {
			return;
		}
		token = received;
		CacheUtil.getInstance().setPushToken(received);
		PushUtil.registDevice();
	}
}
