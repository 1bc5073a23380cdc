package com.velnevik.icolleague2.utils.log;

import android.content.Context;

/**
 * Settings of LogUtil: the switch and the log folder (root path ending in "/"). The daily log
 * files lie in the root folder; crash logs in its "crash/" sub-folder.
 */
public class LogConfig {

    private Context context;
    private LogSwitch logSwitch = LogSwitch.OPEN;
    private String logPath;

    public LogConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public LogConfig setLogSwitch(LogSwitch logSwitch) {
        this.logSwitch = logSwitch;
        return this;
    }

    public LogSwitch getLogSwitch() {
        return logSwitch;
    }

    public LogConfig setLogPath(String logPath) {
        if (logPath != null && !logPath.endsWith("/")) {
            logPath = logPath + "/";
        }
        this.logPath = logPath;
        return this;
    }

    /** 日志根目录 */
    public String getRootLogPath() {
        if (logPath == null && context != null) {
            return context.getFilesDir().getPath() + "/log/";
        }
        return logPath;
    }

    /** 运行日志目录（按天一个文件） */
    public String getDefaultLogPath() {
        return getRootLogPath() + "default/";
    }
}
