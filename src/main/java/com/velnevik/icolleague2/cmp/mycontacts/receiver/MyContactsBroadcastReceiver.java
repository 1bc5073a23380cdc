/*
 * Installs the contacts controller singleton into ICContext when it receives the initialisation
 * broadcast, so other modules can reach the contact screens through ICContext.
 */
package com.velnevik.icolleague2.cmp.mycontacts.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 通讯录初始化广播接收器: installs the contacts controller on "&lt;package&gt;.INIT_ACTION", which
 * ICApplication sends at start.
 */
public class MyContactsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action must be this app's package name plus ".INIT_ACTION". Any other action, or a
        // null one, is ignored.
        if (TextUtils.equals(action, context.getPackageName() + ".INIT_ACTION")) {
            ICContext.getInstance().setMyContactsController(ICMyContactsController.getInstance());
        }
    }
}
