package com.velnevik.icolleague2.cmp.message.service.util;

import java.util.UUID;

/**
 * 唯一ID生成：temporary ids of messages, attachments and chats before the server gives theirs.
 */
public class UUIDBuilder {
    private static UUIDBuilder instance;

    private UUIDBuilder() {
    }

    public static synchronized UUIDBuilder getInstance() {
        if (instance == null) {
            instance = new UUIDBuilder();
        }
        return instance;
    }

    public String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
