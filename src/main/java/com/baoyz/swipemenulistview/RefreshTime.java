/*
 * Stores and reads one refresh-time string in a named preferences file, so a value saved by
 * setRefreshTime is what getRefreshTime returns later, including after the process restarts.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {

    static final String SET_FRESHTIME = "set_refresh_time";

    static final String PRE_NAME = "refresh_time";

    public static String getRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PRE_NAME,
                Context.MODE_APPEND);
        // Returns an empty string when nothing has been saved yet.
        return prefs.getString(SET_FRESHTIME, "");
    }

    public static void setRefreshTime(Context context, String refreshTime) {
        SharedPreferences prefs = context.getSharedPreferences(PRE_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SET_FRESHTIME, refreshTime);
        editor.commit();
    }
}
