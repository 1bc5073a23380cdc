package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class CreatePrivateChatRequestTool {
    /**
     * 构建创建单聊请求消息：the chat is created under a temporary id that the response carries back
     * (Chat.tempId), so the messages kept under it can be moved to the real chat id.
     */
    public static IcolleagueProtocol.Message buildCreatePrivateChatRequestMessage(String tempChatId, String contactId) {
        IcolleagueProtocol.CreateChatRequest.Builder createChatRequestBuilder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        createChatRequestBuilder.setTempId(tempChatId);
        createChatRequestBuilder.addUser(contactId);
        createChatRequestBuilder.setChatType(IcolleagueProtocol.ChatType.Private);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setCreateChat(createChatRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.CreateChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
