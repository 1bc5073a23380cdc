// Stand-in for com.marswin89.marsdaemon.demo.Service1 (MarsDaemon process-keeper library demo, not served by any
// registry). The keeper service of process 1: it only stays started.
package com.marswin89.marsdaemon.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service1 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
