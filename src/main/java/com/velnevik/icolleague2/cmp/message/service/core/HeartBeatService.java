/*
 * Keeps the server connection alive. A Timer sends a ping every 60 seconds, and the observer
 * callback sets a volatile flag when a ping response arrives. The timer thread reads that flag on
 * the next tick: if no response came, it starts MessageNoticeService instead of pinging. init()
 * subscribes this singleton to ping responses through MessageSubject, and startHeartbeat() must be
 * called for any ping to be sent.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.impl.PingControlBizService;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳包
 *
 */
public class HeartBeatService implements IMessageObserver {
    private static HeartBeatService instance;
    private Timer heartbeatTimer;


    /** 心跳间隔时间 */
    private long ACTIVE_TIME = 1000 * 60 * 1;
    /**
     * Written by the timer thread and by receive(), which may run on another thread; volatile
     * makes each write visible to the other side. It starts true so that the first tick sends a
     * ping.
     */
    private volatile boolean isActive = true;

    private HeartBeatService() {

    }

    public static synchronized HeartBeatService getInstance() {
        if (instance == null) {
            instance = new HeartBeatService();
        }
        return instance;
    }

    public HeartBeatService init() {
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Ping_Response);
        return this;
    }

    /**
     * Any earlier timer is cancelled first, so calling this again leaves only one timer running
     * and restarts the 60 s wait.
     */
    public void startHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // If no response arrives within one 60 s interval, the next tick starts
                    // MessageNoticeService instead of pinging, and the tick after pings again.
                    // A log-in clears all observers, so the ping observer is registered again on
                    // each tick (registering twice keeps one entry).
                    init();
                    if (isActive) {
                        isActive = false;
                        PingControlBizService.getInstance().sendPingRequest();
                        LogUtil.getInstance().printICLog(LogLevel.INFO, "开始发送心跳包");
                    } else {
                        LogUtil.getInstance().infoLog("ic Ping 超时");
                        Intent intent = new Intent(ICContext.getInstance().getAndroidContext(), MessageNoticeService.class);
                        ICContext.getInstance().getAndroidContext().startService(intent);
                        // The next tick pings again; otherwise one missed response would stop the
                        // heartbeat for good.
                        isActive = true;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ACTIVE_TIME, ACTIVE_TIME);
    }

    /**
     * Stops ticking but keeps the observer registration and the flag value, so a later
     * startHeartbeat() continues from the current flag.
     */
    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Only messages whose type number is 2 clear the pending state; any other type delivered
        // to this observer is ignored.
        switch (message.getType().getNumber()) {
            // 心跳响应
            case 2:
                LogUtil.getInstance().printICLog(LogLevel.INFO, "收到响应心跳包  " + message.toString());
                isActive = true;
                break;
            default:
                break;
        }
    }
}
