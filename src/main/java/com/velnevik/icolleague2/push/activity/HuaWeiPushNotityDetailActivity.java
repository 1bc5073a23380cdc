/*
 * Opened from a Huawei push notification URI: reads its "param" query value and hands it to the
 * shared push handling, using an empty message when the intent carries no URI.
 */
package com.velnevik.icolleague2.push.activity;

import android.net.Uri;
import android.os.Bundle;

public class HuaWeiPushNotityDetailActivity extends PushActionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = "";
        Uri uridata = null;
        uridata = getIntent().getData();
        if (uridata != null) {
            // Uri.getQueryParameter returns null when "param" is absent, so dealMessage can
            // receive null.
            message = uridata.getQueryParameter("param");
        }
        dealMessage(message);
    }

}
