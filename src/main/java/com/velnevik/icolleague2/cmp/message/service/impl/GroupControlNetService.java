/*
 * Builds one group-creation protocol message from the given name, searchable flag, top flag,
 * introduction, temp id and contacts, then queues it on the shared client's FIRST queue without
 * returning any result.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IGroupControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreateGroupChatRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

public class GroupControlNetService implements IGroupControlNetService {

    @Override
    public void sendGroupChatRequest(String groupName, int searchable, boolean isTop, String introduce, String tempId,
                                     List<ContactVo> contantsList) {
        // Forwards the contact list as given, so an empty or null list reaches the request builder
        // unchanged.
        IcolleagueProtocol.Message groupChat = CreateGroupChatRequestTool.buildCreateGroupChatRequestMessage(groupName, searchable, isTop,
                introduce, tempId, contantsList);
        IColleagueClient.getInstance().sendMessage(groupChat, QueueType.FIRST);
    }
	
}
