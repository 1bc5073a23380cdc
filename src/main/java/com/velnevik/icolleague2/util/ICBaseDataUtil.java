/*
 * Static helpers for an account's local data. They total and wipe the app's cache locations, store
 * and find per-chat background images, read the banner list, and tear down a session on logout.
 * clearAllData runs the logout path: it logs out the message controller if one exists, drops
 * network listeners, cancels pending requests, runs clearCache and clears lock data. Unless the
 * unclearable flag ic_pin_is_un_clear equals "1", it also resets the gesture password and wipes
 * internal, external, preference and file storage. Chat backgrounds are keyed by an MD5 of userId
 * + "_" + chatId, so saveChatBg and getFilePathChatBg must build that key the same way.
 */
package com.velnevik.icolleague2.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.google.gson.Gson;
import com.velnevik.bean.BannerBean;
import com.velnevik.bean.BannerResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ICBaseDataUtil {

    /**
     * Sums the sizes of the log root, the context cache dir and the upload temp dir, adds the app
     * store controller's cache when a controller exists, and formats the total in megabytes. An
     * exception leaves the result as the empty string rather than "0M".
     */
    public static String getCacheSize(Context context) {
        String cacheSize = "";
        try {
            File logDir = new File(LogUtil.getInstance().getLogConfig().getRootLogPath());
            File cache = context.getCacheDir();
            File upload = new File(FilePathUtil.getInstance().getUploadTempPath());
            long allSize = FileUtil.getFileSize(logDir) + FileUtil.getFileSize(cache)
                    + FileUtil.getFileSize(upload);


            //增加emm内部的应用商城缓存大小
            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                allSize += ICContext.getInstance().getEMMICAppStoreController().getCacheSize(context);
            }


            // Example: 1572864 bytes gives 1.5, shown as "1.50M". 524288 bytes gives 0.5, which
            // "#.00" renders as ".50", so the "0" prefix below yields "0.50M".
            double ssM = allSize / 1024.0 / 1024.0;
            // A zero or negative total skips formatting and reports "0M".
            if (allSize <= 0) {
                cacheSize = "0M";
            } else {
                DecimalFormat df = new DecimalFormat("#.00");
                String formatSize = df.format(ssM);
                if (ssM < 1) {
                    cacheSize = "0" + formatSize + "M";
                } else {
                    cacheSize = formatSize + "M";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Deletes the locations that getCacheSize counts, then WebView storage, databases, folders and
     * cookies, in order inside one try. An exception from any step skips all later steps, except
     * the two database deletions, which have their own catch.
     */
    public static void clearCache(Context context) {
        try {

            //设置应用市场需要重新加载
            CacheUtil.getInstance().saveAppData("emm_appstore_need_refresh", "true");

            // The app store refresh flag above is saved before any deletion, so it is set even if
            // a later step throws.
            FileUtil.deleteFiles(FilePathUtil.getInstance().getUploadTempPath());

            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();

            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                // File.delete removes only files and empty directories, so nested folders such as
                // webviewCache survive this loop; they are handled by the recursive deleteFile
                // calls below.
                for (File item : cacheDir.listFiles()) {
                    item.delete();
                }
                cacheDir.delete();
            }

            WebStorage.getInstance().deleteAllData();

            FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getRootLogPath());

            try {
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 删除webviewCache
            File appCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
            // The path is rebuilt from getCacheDir after the loop, and the recursive delete runs
            // only if the folder still exists.
            if (appCacheDir.exists()) {
                deleteFile(appCacheDir);
            }

            // app_webview, app_database and cache are children of the app's data root, which
            // getFilesDir().getParent() yields.
            File webviewCacheDir = new File(context.getFilesDir().getParent() + "/app_webview");
            if (webviewCacheDir.exists()) {
                deleteFile(webviewCacheDir);
            }

            // 删除webview数据库目录
            File webviewCacheIndexdbDir = new File(context.getFilesDir().getParent() + "/app_database");
            if (webviewCacheIndexdbDir.exists()) {
                deleteFile(webviewCacheIndexdbDir);
            }

            // 删除webview cache
            File webviewCacheCacheDir = new File(context.getFilesDir().getParent() + "/cache");
            if (webviewCacheCacheDir.exists()) {
                deleteFile(webviewCacheCacheDir);
            }

            // CookieSyncManager.createInstance is called before CookieManager is used, and
            // removeAllCookie then clears every stored cookie.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes a file or a whole directory tree depth first. Children are removed before their
     * parent, so the final delete on a directory finds it empty. A path that does not exist is
     * ignored.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        }
    }

    /**
     * Copies the chosen image to a per-user, per-chat file under the data folder, or deletes that
     * file when imagePath is empty. An empty chatId falls back to the literal "chatId", the key
     * getFilePathChatBg treats as the default background. Returns true after a delete or copy;
     * returns false when the image file is absent or an exception is caught.
     */
    public static boolean saveChatBg(Context context, String chatId, String imagePath) {
        try {
            String dataPath = context.getFilesDir().getParent() + "/data/";
            File dataDir = new File(dataPath);
            // Creates the data folder first so the copy target's parent exists.
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            // 如果图片为空的话，那么删除这个聊天的背景图片
            if (TextUtils.isEmpty(imagePath)) {
                if (TextUtils.isEmpty(chatId)) {
                    chatId = "chatId";
                }
                String filePath = MD5Util.MD5(CacheUtil.getInstance().getUserId() + "_" + chatId);
                dataPath = dataPath + filePath;
                FileUtil.deleteFile(dataPath);
                return true;
            }

            File file = new File(imagePath);
            if (file.exists()) {
                if (TextUtils.isEmpty(chatId)) {
                    chatId = "chatId";
                }
                String filePath = MD5Util.MD5(CacheUtil.getInstance().getUserId() + "_" + chatId);
                dataPath = dataPath + filePath;
                FileUtil.copyFile(imagePath, dataPath);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks first for the chat's own background, then for the default one saved under "chatId",
     * and returns "" when neither exists. Example: user "u1" in chat "c9" tries MD5("u1_c9") first
     * and MD5("u1_chatId") second.
     */
    public static String getFilePathChatBg(Context context, String chatId) {
        String dataPath = context.getFilesDir().getParent() + "/data/";
        String filePath = MD5Util.MD5(CacheUtil.getInstance().getUserId() + "_" + chatId);
        File file = new File(dataPath + filePath);
        if (file.exists()) {
            return dataPath + filePath;
        } else {
            filePath = MD5Util.MD5(CacheUtil.getInstance().getUserId() + "_" + "chatId");
            file = new File(dataPath + filePath);
            if (file.exists()) {
                return dataPath + filePath;
            }
        }
        return "";
    }


    /**
     * Prefers the list held by InitConfig's displayBoard; otherwise it parses the cached JSON from
     * getPmdMd5Data as a BannerResponse. The starting empty list is returned when neither source
     * applies or an exception is caught before assignment.
     */
    public static List<BannerBean> getBannerList() {
        List<BannerBean> bannerBeanList = new ArrayList<>();
        try {
            //显示公告栏数据
            if (InitConfig.getInstance().displayBoard != null && InitConfig.getInstance().displayBoard.mBannerList != null) {
                bannerBeanList = InitConfig.getInstance().displayBoard.mBannerList;
            } else {
                // 获取缓存的公告栏数据
                String pmdMD5 = CacheUtil.getInstance().getPmdMd5Data();
                if (!TextUtils.isEmpty(pmdMD5)) {
                    BannerResponse bannerResponse = new Gson().fromJson(pmdMD5, BannerResponse.class);
                    bannerBeanList = bannerResponse.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bannerBeanList;
    }

    public static void clearAllData(Context context) {

        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().logoutIC(context);
        }

        // 清除NetSubject中监听
        NetSubject.getInstance().clear();
        NetWorkObserver.getInstance().clearAllObserver();

        // 取消所有的请求
        ICHttpClient.getInstance().cancelAllRequest();

        // 清除缓存
        ICBaseDataUtil.clearCache(context);
        LockCache.clearData(context);
        // Read after clearCache and LockCache.clearData through getAppDataUnClear; only the exact
        // value "1" keeps the stored settings.
        boolean reset = !TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_pin_is_un_clear"), "1");

        // 是否注销后清除设置
        if (reset) {
            // 注销账户清除手势密码账号
            LockCache.resetPassWord(context, CacheUtil.getInstance().getUserId());
            // The password reset has already read the user id before these wipes run.
            CacheUtil.getInstance().cleanInternalCache(context);
            CacheUtil.getInstance().cleanExternalCache(context);
            CacheUtil.getInstance().cleanSharedPreference(context);
            CacheUtil.getInstance().cleanFiles(context);
        }
    }
}
