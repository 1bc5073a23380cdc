/*
 * Listens for a broadcast whose action is this app's package name plus ".INIT_ACTION" and then
 * registers the ICAppStoreController singleton as the app store controller on the shared
 * ICContext.
 */
package com.velnevik.icolleague2.cmp.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 应用商店初始化广播接收器
 */
public class AppStoreBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // TextUtils.equals accepts a null action, so a broadcast without an action is ignored.
        if(TextUtils.equals(action,context.getPackageName() + ".INIT_ACTION")){
            ICContext.getInstance().setAppStoreController(ICAppStoreController.getInstance());
        }
    }

}
