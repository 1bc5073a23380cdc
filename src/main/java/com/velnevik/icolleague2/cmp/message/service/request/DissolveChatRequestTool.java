/*
 * Builds the message that asks the server to dissolve one chat. A DissolveChatRequest carrying
 * only the chat id is wrapped in a Request and then in a Message with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class DissolveChatRequestTool {
    /**
     * 构建解散群聊请求消息 → DissolveChat_Response (26).
     */
    public static IcolleagueProtocol.Message buildDissolveChatRequestMessage(String chatId) {
        IcolleagueProtocol.DissolveChatRequest.Builder dissolveChatBuilder = IcolleagueProtocol.DissolveChatRequest.newBuilder();
        // The id must be non-null, because generated protobuf setters reject null with
        // NullPointerException.
        dissolveChatBuilder.setChatId(chatId);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setDissolveChat(dissolveChatBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.DissolveChat_Request);
        // The message is only built here; the caller decides when to send it and through which
        // queue.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
