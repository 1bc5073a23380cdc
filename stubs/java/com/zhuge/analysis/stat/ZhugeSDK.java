// Stand-in for com.zhuge.analysis.stat.ZhugeSDK (Zhuge analytics SDK, not served by any registry).
// Keeps the events the app tracks in memory and writes them to the log; flush empties the queue. Nothing is sent
// to the upload address (there is no analytics server here).
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private final List<String> events = new ArrayList<String>();
    private String uploadUrl;
    private boolean logEnabled;
    private int logLevel = Log.INFO;
    private String userId;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void setUploadURL(String url, String backupUrl) {
        this.uploadUrl = url;
    }

    public void init(Context context) {
        log("init, upload url " + uploadUrl);
    }

    public void openLog() {
        logEnabled = true;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void identify(Context context, String uid, JSONObject properties) {
        userId = uid;
        log("identify " + uid + " " + properties);
    }

    public void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    public synchronized void track(Context context, String eventName, JSONObject properties) {
        String event = eventName + (properties == null ? "" : " " + properties) + (userId == null ? "" : " uid=" + userId);
        events.add(event);
        log("track " + event);
    }

    public synchronized void flush(Context context) {
        log("flush " + events.size() + " events");
        events.clear();
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logLevel)), TAG, msg);
        }
    }
}
