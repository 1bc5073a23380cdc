// Stand-in for com.lanretia.sandbox.EMMInternalUtil (the EMM sandbox SDK, not served by any registry).
// The EMM client that would hold the signed-in user is not here: the values come from the preferences file
// "emm_sandbox" (keys username, token, deviceId); the device id falls back to the system's ANDROID_ID and the
// others to "".
package com.lanretia.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public final class EMMInternalUtil {
    static final String PREFS = "emm_sandbox";

    private EMMInternalUtil() {
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "");
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String getDeviceID(Context context) {
        String id = prefs(context).getString("deviceId", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
