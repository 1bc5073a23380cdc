/*
 * Builds a CreateChat request of chat type Discuss from a fresh random temporary id and the given
 * member ids. It wraps the request in a Request and then in a Message that carries the next
 * request sequence, and gives it to the client's FIRST queue. The method returns nothing, and the
 * result comes back later as a response.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

/**
 * 讨论组网络服务：creates a discussion chat with the given members. The screens wait for the
 * CreateChat_Response (10), which CreateChatResponseTool stores like a colleague chat.
 */
public class DiscussControlNetService {

    public void sendDiscussChatRequest(List<String> userIds) {
        IcolleagueProtocol.CreateChatRequest.Builder createChatRequestBuilder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        // A new random temporary id is made on each call, so two requests for the same members
        // stay distinct.
        createChatRequestBuilder.setTempId(UUIDBuilder.getInstance().getRandomUUID());
        // A null list yields a request with no members, and null entries are skipped because the
        // generated protobuf adder would throw on null.
        if (userIds != null) {
            for (String userId : userIds) {
                if (userId != null) {
                    createChatRequestBuilder.addUser(userId);
                }
            }
        }
        createChatRequestBuilder.setChatType(IcolleagueProtocol.ChatType.Discuss);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setCreateChat(createChatRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.CreateChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        // QueueType.FIRST is passed explicitly here, unlike the heartbeat, which uses the client's
        // sendMessage without a queue argument.
        IColleagueClient.getInstance().sendMessage(messageBuilder.build(), QueueType.FIRST);
    }
}
