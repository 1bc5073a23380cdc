// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi MiPush SDK, not served by any registry).
// registerPush makes a registration id for this install (kept in the app's preferences) and hands it to the app
// as the SDK does: a broadcast to the app's own package (action "com.xiaomi.mipush.RECEIVE_MESSAGE") that its
// PushMessageReceiver answers with onReceiveRegisterResult; unregisterPush drops it.
// The stand-in shows no notifications of its own, so clearNotification has none to clear.
// No push message is ever invented.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush_stand_in";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("regId", null) == null) {
            prefs.edit().putString("regId", appId + ":" + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER,
                prefs.getString("regId", null), ErrorCode.SUCCESS));
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("regId").apply();
    }

    public static void clearNotification(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
