/*
 * Detects the device's vendor ROM from build properties, which are read by reflection on the
 * non-public SystemProperties class. Any reflection failure yields null, which both checks treat
 * as an absent property. The first check also matches the manufacturer string case-insensitively,
 * so it does not depend on that property being set.
 */
package com.velnevik.icolleague2.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs (chooses the push channel).
 */
public class RomUtils {

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }

    /** 华为/荣耀 EMUI */
    public static boolean checkIsHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /** 小米 MIUI */
    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }
}
