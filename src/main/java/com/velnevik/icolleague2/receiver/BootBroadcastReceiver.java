/*
 * Restarts app-wide initialisation when the device finishes booting or when the app's own
 * service-destroy broadcast arrives. Other actions are ignored.
 */
package com.velnevik.icolleague2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.ICApplicationController;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.velnevik.icolleague2.service.destroy") || TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            // onCreate is called before init on the controller singleton, with the receiver's
            // context.
            ICApplicationController.getInstance().onCreate(context);
            ICApplicationController.getInstance().init(context);
        }
    }
}
