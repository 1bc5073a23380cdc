package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class QuitChatRequestTool {

    /**
     * 退出该群聊
     */
    public static IcolleagueProtocol.Message BuildQuitChatRequest(String chatId){
        // This returns null if building throws, for example when chatId is null, because protobuf
        // setters reject null. The exception is only printed, so callers must check for null.
        IcolleagueProtocol.Message quitChatReqMessage = null;
        try {
            IcolleagueProtocol.QuitChatRequest.Builder quitChatRequestBuilder = IcolleagueProtocol.QuitChatRequest.newBuilder();
            quitChatRequestBuilder.setChatId(chatId);

            IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
            requestBuilder.setQuitChat(quitChatRequestBuilder.build());

            IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
            // The type must be QuitChat_Request to match the quitChat body set on the request.
            messageBuilder.setType(IcolleagueProtocol.MSG.QuitChat_Request);
            int sequence = SequenceContext.getInstance().getNextRequestSequence();
            messageBuilder.setSequence(sequence);

            messageBuilder.setRequest(requestBuilder.build());
            quitChatReqMessage = messageBuilder.build();
        }catch (Exception e){
            e.printStackTrace();
        }
       return quitChatReqMessage;
    }
}
