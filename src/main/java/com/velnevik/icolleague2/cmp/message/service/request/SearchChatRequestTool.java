/*
 * Builds a chat search request that holds only the keyword, wrapped in a Request and then in a
 * Message with the next request sequence. The caller sends it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class SearchChatRequestTool {
    /**
     * 构建搜索群聊请求消息 → SearchChat_Response (36).
     */
    public static IcolleagueProtocol.Message searGroupReuest(String keyword) {
        IcolleagueProtocol.SearchChatRequest.Builder searchChatBuilder = IcolleagueProtocol.SearchChatRequest.newBuilder();
        // The keyword is passed on as given, with no trimming and no empty check, and a null
        // keyword makes the protobuf setter throw.
        searchChatBuilder.setKeyword(keyword);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSearchChat(searchChatBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.SearchChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
