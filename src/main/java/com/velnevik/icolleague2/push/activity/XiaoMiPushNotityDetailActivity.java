/*
 * Opened from a Xiaomi push notification: pulls "param" from the MiPushMessage extras if present,
 * clears the Xiaomi notifications, then hands the message to the shared push handling.
 */
package com.velnevik.icolleague2.push.activity;

import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XiaoMiPushNotityDetailActivity extends PushActionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = "";
        MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        // Each step is guarded, so a missing message, missing extras or missing key all leave the
        // empty message.
        if (miPushMessage != null && miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("param")) {
            message = miPushMessage.getExtra().get("param");
        }
        // Done before navigation so the tapped notification does not stay in the shade.
        MiPushClient.clearNotification(this);
        dealMessage(message);
    }

}
