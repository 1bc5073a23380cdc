// Stand-in for com.marswin89.marsdaemon.demo.Receiver1 (MarsDaemon process-keeper library demo, not served by any
// registry). The keeper receiver of process 1: receiving the broadcast is its whole job (it wakes the process).
package com.marswin89.marsdaemon.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
