/*
 * Owns a single GroupControlNetService, built with this object, which its getter returns on every
 * call.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

/**
 * 群聊业务
 */
public class GroupControlBizService {
    private final GroupControlNetService groupControlNetService = new GroupControlNetService();

    public GroupControlNetService getGroupControlNetService() {
        return groupControlNetService;
    }
}
