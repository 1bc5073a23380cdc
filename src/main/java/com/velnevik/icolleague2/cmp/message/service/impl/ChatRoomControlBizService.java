/*
 * Pairs one local and one network chat room service, each created once along with this object. The
 * getters always return those same two instances, so every caller that uses one holder works with
 * the same pair.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

/**
 * 聊天室业务：the local (store) and network (send) sides of chat room handling.
 */
public class ChatRoomControlBizService {
    private final ChatRoomControlLocalService chatRoomControlLocalService = new ChatRoomControlLocalService();
    private final ChatRoomControlNetService chatRoomControlNetService = new ChatRoomControlNetService();

    public ChatRoomControlLocalService getChatRoomControlLocalService() {
        return chatRoomControlLocalService;
    }

    public ChatRoomControlNetService getChatRoomControlNetService() {
        return chatRoomControlNetService;
    }
}
