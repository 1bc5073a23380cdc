/*
 * Decides whether the app is in the background by finding the running process whose name equals
 * the package name and checking whether its importance is foreground.
 */
package com.velnevik.icolleague2.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Activity/process state.
 */
public class ActivityManagerUtil {

    /** 应用是否在后台（本进程不是前台进程） */
    public static boolean isRunningBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package counts. If it is not listed, or the service
            // or the list is null, the method returns false, which callers read as foreground.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
