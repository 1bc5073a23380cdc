package com.velnevik.icolleague2.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * App-wide switches and helpers.
 */
public class AppManagerUtil {

    /**
     * Whether the init files (init-android.xml, server.xml) and the cached values are JQEncrypt
     * text. This build ships them plain.
     */
    private static final boolean IC_INIT_FILE_ENCRYPT = false;

    public static boolean isICInitFileEncript(Context context) {
        return IC_INIT_FILE_ENCRYPT;
    }

    /**
     * Compares dotted versions part by part ("2.3.1709131"): true when newVersion is newer than
     * oldVersion. A missing old version counts as older than any new one; a missing new version
     * is never newer. Numeric parts compare as numbers, others as text.
     */
    public static boolean needUpdate(String oldVersion, String newVersion) {
        if (TextUtils.isEmpty(newVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(oldVersion)) {
            return true;
        }
        String[] olds = oldVersion.trim().split("\\.");
        String[] news = newVersion.trim().split("\\.");
        int len = Math.max(olds.length, news.length);
        for (int i = 0; i < len; i++) {
            String o = i < olds.length ? olds[i].trim() : "0";
            String n = i < news.length ? news[i].trim() : "0";
            int result;
            try {
                result = Long.valueOf(Long.parseLong(n)).compareTo(Long.parseLong(o));
            } catch (NumberFormatException e) {
                result = n.compareTo(o);
            }
            if (result != 0) {
                return result > 0;
            }
        }
        return false;
    }

    /** 当前进程名 */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    /** 设备有指纹硬件且已录入指纹 */
    public static boolean hasFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
