/*
 * Installs the chat message controller into the shared application context when this receiver gets
 * the package-scoped init broadcast; every other action is ignored.
 */
package com.velnevik.icolleague2.cmp.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 广播接收器
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 初始化聊天
        if (TextUtils.equals(action, context.getPackageName() + ".INIT_ACTION")) {
            // Only an action equal to the package name plus ".INIT_ACTION" reaches here, and
            // TextUtils.equals returns false for a null action instead of throwing.
            ICContext.getInstance().setMessageController(ICMessageController.getInstance());
        }
    }
}
