// Stand-in for com.marswin89.marsdaemon.demo.Receiver2 (MarsDaemon process-keeper library demo, not served by any
// registry). The keeper receiver of process 2: receiving the broadcast is its whole job (it wakes the process).
package com.marswin89.marsdaemon.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
