/*
 * Long-running service that owns the messaging runtime. Creating it starts the socket client, the
 * heartbeat and the send-failure poller, and destroying it stops all three and then starts the
 * service again. Each start command cancels the pending alarm and sets a one-shot alarm that
 * re-delivers the same intent to this service 60 seconds later. The service therefore keeps waking
 * itself once a minute for as long as it is started with a non-null intent.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * @Title:消息保活和提醒Service
 */
public class MessageNoticeService extends Service {


    private static final int GRAY_SERVICE_ID = 1001;

    /**
     * The alarm currently waiting; it is cleared on cancel, so at most one alarm is held at a
     * time.
     */
    private PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The client is started first, so the heartbeat's pings go through a running client.
        super.onCreate();
        startClient();
        startHeartBeat();
        startCheckMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarmManager();
        stopClient();
        stopHeartBeat();
        stopCheckMessages();
        Intent intent = new Intent(this, MessageNoticeService.class);
        // After the client, heartbeat and poller are stopped, the service starts itself again,
        // which runs onCreate and so starts all three afresh.
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 取消掉上一个定时器并唤醒下一个定时器
        cancelAlarmManager();
        awakeAlarmManager(intent);

        // With START_STICKY the system may recreate the service and call this method with a null
        // intent. awakeAlarmManager then sets no alarm, and the once-a-minute chain stops until
        // the next explicit start.
        return START_STICKY;
    }

    /**
     * 定时唤醒
     *
     * @param intent
     */
    private void awakeAlarmManager(Intent intent) {
        if (null != intent) {
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The alarm wraps the received intent, so when it fires it calls this service's
            // onStartCommand again, and that call sets the next alarm. FLAG_ONE_SHOT lets the
            // PendingIntent be sent only once.
            pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            if (mAlarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts time from boot, including deep sleep, and wakes
                // the device: elapsedRealtime() + 60000 ms fires one minute after this call.
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000,
                        pendingIntent);
            }
        }
    }

    /**
     * 取消定时唤醒
     */
    private void cancelAlarmManager() {
        if (pendingIntent != null) {
            AlarmManager mAlarmManager;
            mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            mAlarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    /**
     * init() builds fresh threads and must run before start(), since a Java thread cannot be
     * started twice.
     */
    private void startClient() {
        IColleagueClient.getInstance().init().start();

    }

    private void stopClient() {
        IColleagueClient.getInstance().close();

    }

    private void startHeartBeat() {
        HeartBeatService.getInstance().init().startHeartbeat();

    }

    private void stopHeartBeat() {
        HeartBeatService.getInstance().stopHeartbeat();

    }

    private void startCheckMessages() {
        MessageSendFailChecker.getInstance().startCheckMessages();
    }

    private void stopCheckMessages() {
        MessageSendFailChecker.getInstance().stopCheckMessages();
    }

}
