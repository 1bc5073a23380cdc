package com.velnevik.icolleague2.cmp.message.service.impl;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.service.core.MessageNoticeService;

/**
 * 消息管理服务：starts and stops MessageNoticeService, which runs the client, the heartbeat and the
 * send-fail checker.
 */
public class MessageManagerService {

    public void startMessageManagerService(Context context) {
        Intent intent = new Intent(context, MessageNoticeService.class);
        context.startService(intent);
    }

    public void stopMessageManagerService(Context context) {
        Intent intent = new Intent(context, MessageNoticeService.class);
        context.stopService(intent);
    }
}
