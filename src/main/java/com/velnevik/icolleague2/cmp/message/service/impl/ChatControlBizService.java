/*
 * Holds one PrivateChatControlNetService, created along with this object, and the getter returns
 * that same instance on every call.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

/**
 * 单聊业务
 */
public class ChatControlBizService {
    private final PrivateChatControlNetService privateChatControlNetService = new PrivateChatControlNetService();

    public PrivateChatControlNetService getPrivateChatControlNetService() {
        return privateChatControlNetService;
    }
}
