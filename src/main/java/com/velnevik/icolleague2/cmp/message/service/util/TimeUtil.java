package com.velnevik.icolleague2.cmp.message.service.util;

import com.velnevik.icolleague2.utils.DateUtil;

/**
 * 聊天时间显示：the same chat time text as the rest of the app (DateUtil).
 */
public class TimeUtil {

    public static String getChatTime(long time) {
        return DateUtil.getChatTime(time);
    }
}
