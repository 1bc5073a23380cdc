/*
 * Declares the network call that requests a new group chat with its settings and initial member
 * contacts.
 */
package com.velnevik.icolleague2.cmp.message.service;

import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

/**
 * 群聊网络服务
 */
public interface IGroupControlNetService {

    void sendGroupChatRequest(String groupName, int searchable, boolean isTop, String introduce, String tempId,
                              List<ContactVo> contantsList);
}
