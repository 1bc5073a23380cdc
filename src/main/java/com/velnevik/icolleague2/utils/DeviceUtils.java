/*
 * Supplies device identifiers, the OS name, a local IPv4 address and the screen width. A static
 * application context is set by init or, on first use, pulled from ICContext. The identifier
 * getters pass that context to CacheUtil and return "" if the call throws.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

import com.velnevik.icolleague2.utils.context.ICContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identity for login, push and logs. init(Context) first.
 */
public class DeviceUtils {

    private static Context mContext;

    public static void init(Context context) {
        if (context != null) {
            // Stores the application context when there is one, so the static field does not keep
            // an Activity alive.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context getContext() {
        if (mContext == null) {
            // Lazy fallback. If ICContext also has no context, mContext stays null and is passed
            // on as null.
            init(ICContext.getInstance().getAndroidContext());
        }
        return mContext;
    }

    /** 设备标识（IMEI，取不到时由硬件信息组合） */
    public static String getIMEI() {
        try {
            return CacheUtil.getInstance().getRealDeviceID(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 设备唯一码: "#" + 包名 + "#" + 设备标识的 MD5 */
    public static String getDeviceUniqueCode() {
        try {
            return CacheUtil.getInstance().getDeviceID(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOS() {
        return "android";
    }

    /** 本机 IPv4 地址（非回环），没有时为 "" */
    public static String getLocatIpAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. With
            // several active networks, that order decides which one wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
