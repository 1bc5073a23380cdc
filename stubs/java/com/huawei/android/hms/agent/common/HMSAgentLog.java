// Stand-in for com.huawei.android.hms.agent.common.HMSAgentLog (Huawei HMS agent, not served by any registry).
// The agent's log lines go to the callback the app sets, else to android.util.Log.
package com.huawei.android.hms.agent.common;

import android.util.Log;

public final class HMSAgentLog {

    public interface IHMSAgentLogCallback {
        void logV(String tag, String msg);

        void logD(String tag, String msg);

        void logI(String tag, String msg);

        void logW(String tag, String msg);

        void logE(String tag, String msg);
    }

    private static final String TAG = "HMSAgent";
    private static IHMSAgentLogCallback logCallback;

    private HMSAgentLog() {
    }

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback callback) {
        logCallback = callback;
    }

    public static void i(String msg) {
        if (logCallback != null) {
            logCallback.logI(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (logCallback != null) {
            logCallback.logE(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }
}
