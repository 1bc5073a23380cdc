package com.velnevik.icolleague2.utils.cmp.appstore;

import java.util.List;

/**
 * 应用消息已读通知 (IM push payload, parsed with Gson): either every message is read (reset) or
 * the listed ids are.
 */
public class AppMsgReadVo {

    private boolean reset;
    private List<String> messageIdList;

    public boolean isReset() {
        return reset;
    }

    public List<String> getMessageIdList() {
        return messageIdList;
    }
}
