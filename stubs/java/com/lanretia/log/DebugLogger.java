// Stand-in for com.lanretia.log.DebugLogger (the EMM SDK's logger, not served by any registry).
// Writes to android.util.Log; the level is Android's priority (2 verbose .. 6 error), lower values count as verbose.
package com.lanretia.log;

import android.util.Log;

public final class DebugLogger {
    private DebugLogger() {
    }

    public static void log(int level, String tag, String msg) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, String.valueOf(msg));
    }
}
