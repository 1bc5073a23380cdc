/*
 * getInstance hands out one logger, and init swaps in a configured LogConfig; a null config keeps
 * the current one. The three level methods all funnel into printICLog, which picks the logcat
 * priority and then has writeToFile append the line. Each line opens, writes and closes the file,
 * so no stream is held between calls.
 */
package com.velnevik.icolleague2.utils.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logger: each line goes to logcat and, while the switch is OPEN, is appended to the day's
 * file "<defaultLogPath>/yyyy-MM-dd.log".
 */
public class LogUtil {

    private static final String TAG = "icolleague2";
    private static LogUtil instance;
    /**
     * The default config has neither a context nor a path, so getRootLogPath gives null and
     * nothing reaches a file until init supplies one.
     */
    private LogConfig logConfig = new LogConfig();

    private LogUtil() {
    }

    public static synchronized LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void init(LogConfig config) {
        if (config != null) {
            this.logConfig = config;
        }
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void infoLog(String msg) {
        printICLog(LogLevel.INFO, msg);
    }

    public void errorLog(String msg) {
        printICLog(LogLevel.ERROR, msg);
    }

    public void debugLog(String msg) {
        printICLog(LogLevel.DEBUG, msg);
    }

    public void printICLog(LogLevel level, String msg) {
        if (logConfig.getLogSwitch() != LogSwitch.OPEN) {
            return;
        }
        // A null message is logged as the text null.
        String text = String.valueOf(msg);
        switch (level) {
            case ERROR:
                Log.e(TAG, text);
                break;
            case DEBUG:
                Log.d(TAG, text);
                break;
            default:
                Log.i(TAG, text);
                break;
        }
        writeToFile(level, text);
    }

    /**
     * Synchronized so that lines from different threads are not interleaved within a file.
     */
    private synchronized void writeToFile(LogLevel level, String msg) {
        // The root is checked first because getDefaultLogPath on a null root would yield the path
        // nulldefault/.
        String dirPath = logConfig.getRootLogPath() == null ? null : logConfig.getDefaultLogPath();
        if (dirPath == null) {
            return;
        }
        Writer writer = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(now);
            // Opened in append mode. The file name comes from the current day, so lines written
            // after midnight start a new file.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, day + ".log"), true), "UTF-8");
            writer.write(time + " " + level.name() + " " + msg + "\n");
        } catch (Exception e) {
            // Failures go only to logcat as a warning and never back through printICLog.
            Log.w(TAG, "log file write failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
