/*
 * Wraps PackageManager queries about this app, other installed apps and APK files on disk, plus
 * intents that launch an app or open an install address. Lookup failures become neutral results:
 * "" for a version name, false for the installed checks and null for an APK icon. The APK helpers
 * first parse the archive with getPackageArchiveInfo and then reuse the installed-package lookup
 * or the icon loader.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Package queries: versions, installed apps, APK files.
 */
public class PackageUtils {

    /** 本应用的版本名 */
    public static String getVersionName(Context context) {
        // The context must not be null; a null one throws here and is not turned into "".
        return getVersionName(context, context.getPackageName());
    }

    /** 指定应用的版本名，未安装时为 "" */
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            // Any failure, including a package that is not installed, gives "", the same result as
            // a null versionName.
            return "";
        }
    }

    /** 应用是否已安装 */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** APK 文件对应的应用是否已安装 */
    public static boolean isInstalledByApkFilePath(Context context, String apkPath) {
        // A file that cannot be parsed as an APK gives null info and so false; context must not be
        // null here, because isInstalled's null check is reached only afterwards.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && isInstalled(context, info.packageName);
    }

    /** APK 文件的图标，读不到时为 null */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Both source paths are pointed at the APK file so that loadIcon reads the icon
            // resource from the archive itself.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** 启动已安装的应用 */
    public static void launcherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK allows starting from a context that is not an activity; a package with no
            // launcher entry gives a null intent, and then nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 打开安装包地址（交给系统下载/安装） */
    public static void executeInstallApp(String url, Context context) {
        // startActivity throws ActivityNotFoundException when no installed app can view the parsed
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** newVersion 比 oldVersion 新时为 true */
    public static boolean needUpdate(String oldVersion, String newVersion) {
        return AppManagerUtil.needUpdate(oldVersion, newVersion);
    }

    /** 是否平板（屏幕尺寸 large 及以上） */
    public static boolean isPad(Context context) {
        // The size bits of screenLayout are masked out and compared as ordered constants (small 1,
        // normal 2, large 3, xlarge 4), so both large and xlarge count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
