/*
 * Registers the singleton mine controller with ICContext when the app's init broadcast arrives;
 * any other action is ignored.
 */
package com.velnevik.icolleague2.cmp.mine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.mine.controller.impl.ICMineController;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 个人中心初始化广播接收器: installs the mine controller on "&lt;package&gt;.INIT_ACTION", which
 * ICApplication sends at start.
 */
public class MineBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The expected action is built from the runtime package name, so it matches only this
        // app's init broadcast; TextUtils.equals also accepts a null action without throwing.
        if (TextUtils.equals(action, context.getPackageName() + ".INIT_ACTION")) {
            ICContext.getInstance().setMineController(ICMineController.getInstance());
        }
    }
}
