/*
 * Owns a single DiscussControlNetService, built with this object, which its getter returns on
 * every call.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

/**
 * 讨论组业务
 */
public class DiscussControlBizService {
    private final DiscussControlNetService discussControlNetService = new DiscussControlNetService();

    public DiscussControlNetService getDiscussControlNetService() {
        return discussControlNetService;
    }
}
