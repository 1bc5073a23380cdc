// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver (Xiaomi MiPush SDK, not served by any registry).
// The app's subclass, declared in its manifest for the action "com.xiaomi.mipush.RECEIVE_MESSAGE", hears the
// answer to MiPushClient.registerPush in onReceiveRegisterResult. No push message is ever invented.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_COMMAND);
        if (message instanceof MiPushCommandMessage
                && MiPushClient.COMMAND_REGISTER.equals(((MiPushCommandMessage) message).getCommand())) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
