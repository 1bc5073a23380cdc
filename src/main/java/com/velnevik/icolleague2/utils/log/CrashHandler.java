/*
 * Call init once, early, so that crashes are caught. At a later start, call dealCrashLog and then
 * uploadLog: dealCrashLog fills pendingLogs from the crash folder and uploadLog drains it. The
 * folder comes from LogUtil's config, so crash files sit under the same root as the daily logs.
 * pendingLogs is shared between callers and guarded by its own lock.
 */
package com.velnevik.icolleague2.utils.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadCrashLogRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import okhttp3.Response;

/**
 * Uncaught-exception handler: writes the stack trace with app and device data to a file in the
 * crash log folder, then hands the exception on to the previous handler. At the next start
 * dealCrashLog collects those files and uploadLog sends them (api/applog/upload.do) and deletes
 * them once the server answers code 1000.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily; getInstance is synchronized, so two threads never build two handlers.
     */
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Crash files found by dealCrashLog that have not yet been handed to an upload.
     */
    private final ArrayList<File> pendingLogs = new ArrayList<File>();

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the set when this handler is already installed, together with the check in
        // uncaughtException, keeps it from passing an exception to itself in a loop.
        if (defaultHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching every Throwable means that a failure while saving never stops the exception
        // from reaching the previous handler.
        try {
            saveCrashLog(thread, ex);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getCrashDir() {
        String root = LogUtil.getInstance().getLogConfig().getRootLogPath();
        // When the config has no root, this falls back to the app's files folder, so files/log/
        // gives files/log/crash/. It is null only when there is neither a root nor a context.
        if (TextUtils.isEmpty(root) && context != null) {
            root = context.getFilesDir().getPath() + "/log/";
        }
        return root == null ? null : root + "crash/";
    }

    private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
        String dirPath = getCrashDir();
        if (dirPath == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The header lines are key=value pairs, followed by the full stack trace.
        pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        if (context != null) {
            pw.println("package=" + context.getPackageName());
            pw.println("versionName=" + PackageUtils.getVersionName(context));
        }
        pw.println("model=" + Build.MODEL);
        pw.println("osVersion=" + Build.VERSION.RELEASE);
        pw.println("thread=" + thread.getName());
        ex.printStackTrace(pw);
        pw.flush();
        // The file name is timestamped to the second.
        String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, name));
        try {
            fos.write(sw.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /** 收集上次运行留下的崩溃日志，待 uploadLog 上传 */
    public void dealCrashLog() {
        synchronized (pendingLogs) {
            // Cleared first, so files found by an earlier call are not listed twice.
            pendingLogs.clear();
            String dirPath = getCrashDir();
            if (dirPath == null) {
                return;
            }
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    // Empty files are skipped; every other file in the folder is collected,
                    // whatever its name.
                    if (f.isFile() && f.length() > 0) {
                        pendingLogs.add(f);
                    }
                }
            }
        }
    }

    /** 上传收集到的崩溃日志，服务器返回 1000 后删除 */
    public void uploadLog() {
        final ArrayList<File> files;
        synchronized (pendingLogs) {
            if (pendingLogs.isEmpty() || context == null || !NetWorkUtil.isNetworkConnected(context)) {
                return;
            }
            // Copying and clearing under the lock means a second call made while this upload runs
            // finds nothing and does not send the same files again.
            files = new ArrayList<File>(pendingLogs);
            pendingLogs.clear();
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("file", files);
        NetWork.getInstance().sendRequest(new UploadCrashLogRequest(map), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                try {
                    // Runs on the OkHttp thread. Files are deleted only for code 1000; any other
                    // code or unreadable JSON leaves them on disk for the next dealCrashLog.
                    if (TextUtils.equals("1000", new JSONObject(responseString).optString("code"))) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing: the files stay in the folder and are collected again
            // at the next start.
            @Override
            public void fail(int code, String message, Object... args) {
            }
        });
    }
}
