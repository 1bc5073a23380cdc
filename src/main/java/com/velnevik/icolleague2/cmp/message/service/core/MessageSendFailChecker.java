/*
 * Polls the message database on a background Timer. Every 5 minutes it passes the current time to
 * MessageDBUtil.updateSendingMessage, but only once the database file exists. A separate
 * no-argument method runs the untimed variant of the same update on request.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息发送状态轮询
 */
public class MessageSendFailChecker {
    private static MessageSendFailChecker instance;
    private Timer updateMessageTimer;


    /**
     * 1000 * 60 * 5 = 300000 ms, used both as the initial delay and as the period, so the first
     * check runs five minutes after start.
     */
    private long UPDATE_TIME = 1000 * 60 * 5;
    /**
     * Written on the Timer thread just before each check and passed to the database update as the
     * reference time.
     */
    private long currentTimeMillis;

    private MessageSendFailChecker() {

    }

    public static synchronized MessageSendFailChecker getInstance() {
        if (instance == null) {
            instance = new MessageSendFailChecker();
        }
        return instance;
    }


    /**
     * Any earlier timer is cancelled first, so repeated calls leave only one poller.
     */
    public void startCheckMessages() {
        if (updateMessageTimer != null) {
            updateMessageTimer.cancel();
            updateMessageTimer = null;
        }
        updateMessageTimer = new Timer();
        updateMessageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                currentTimeMillis = System.currentTimeMillis();
                // Skipping the update until the database exists stops a timer tick from touching a
                // store that has not been created yet.
                if (MessageDBOpenHelper.isDatabaseExists()) {
                    MessageDBUtil.getInstance().updateSendingMessage(currentTimeMillis);
                }
            }
        }, UPDATE_TIME, UPDATE_TIME);
    }


    public void stopCheckMessages() {
        if (updateMessageTimer != null) {
            updateMessageTimer.cancel();
            updateMessageTimer = null;
        }
    }

    /**
     * 重置SqLite，把发送中的消息状态置为失败，供用户手动发送
     */
    public void resetSendFailMessages() {
        MessageDBUtil.getInstance().updateSendingMessage();
    }

}
