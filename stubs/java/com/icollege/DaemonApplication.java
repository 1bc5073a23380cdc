// Stand-in for com.icollege.DaemonApplication (MarsDaemon process-keeper library, repackaged; not served by any
// registry). attachBaseContext hands the base context to the app's attachBaseContextByDaemon once (the app's
// version calls super.attachBaseContext, which then just attaches it: no loop), then reads the app's daemon
// configuration and, in one of the two keeper processes it names, tells the listener. No native keeper is started.
package com.icollege;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public abstract class DaemonApplication extends Application {
    private boolean mAttaching;
    private DaemonConfigurations mConfigurations;

    @Override
    protected final void attachBaseContext(Context base) {
        if (mAttaching) {
            // called back from attachBaseContextByDaemon
            if (getBaseContext() == null) {
                super.attachBaseContext(base);
            }
            return;
        }
        mAttaching = true;
        try {
            attachBaseContextByDaemon(base);
            if (getBaseContext() == null) {
                super.attachBaseContext(base);
            }
        } finally {
            mAttaching = false;
        }
        mConfigurations = getDaemonConfigurations(base);
        startDaemon(base);
    }

    /** The app's own attachBaseContext work. */
    public void attachBaseContextByDaemon(Context base) {
    }

    protected abstract DaemonConfigurations getDaemonConfigurations(Context context);

    private void startDaemon(Context base) {
        if (mConfigurations == null || mConfigurations.LISTENER == null) {
            return;
        }
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (process == null) {
            return;
        }
        if (mConfigurations.PERSISTENT_CONFIG != null && process.equals(mConfigurations.PERSISTENT_CONFIG.PROCESS_NAME)) {
            mConfigurations.LISTENER.onPersistentStart(base);
        } else if (mConfigurations.DAEMON_ASSISTANT_CONFIG != null
                && process.equals(mConfigurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME)) {
            mConfigurations.LISTENER.onDaemonAssistantStart(base);
        }
    }
}
