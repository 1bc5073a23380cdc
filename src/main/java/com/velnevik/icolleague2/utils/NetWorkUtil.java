/*
 * Reports connectivity from the ConnectivityManager's active network. All three checks share one
 * lookup, which gives null for a null context or a missing service. Each check returns false when
 * that lookup gives nothing or the network is not connected, and the Wi-Fi and mobile checks also
 * compare the network's type constant.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state.
 */
public class NetWorkUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 是否有可用网络 */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /** 是否是 WIFI */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 是否是移动网络 */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
