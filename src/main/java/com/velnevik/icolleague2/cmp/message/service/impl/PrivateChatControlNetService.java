package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;

/**
 * 单聊网络服务：creates the private chat of a temporary chat id on the server; the response's
 * tempId leads the messages kept under the temporary id to the real chat.
 */
public class PrivateChatControlNetService {

    public void sendPrivateChatRequest(String tempChatId, String contactId) {
        IColleagueClient.getInstance().sendMessage(
                CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(tempChatId, contactId), QueueType.FIRST);
    }
}
