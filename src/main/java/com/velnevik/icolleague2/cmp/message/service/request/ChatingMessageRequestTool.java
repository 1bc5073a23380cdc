/*
 * Builds a paging request for a chat's history. The start, end and mid positions, the page size
 * and the local record count are copied into a ChatingMessageRequest, which is wrapped in a
 * Message with the next request sequence. The method only builds the message, and the caller sends
 * it.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;


public class ChatingMessageRequestTool {
    /**
     * 构建聊天记录分页请求消息 → ChatingMessage_Response (20) with the page of records.
     */
    public static IcolleagueProtocol.Message buildChatingMessageRequest(long start, long end, long mid, int pageSize, int localCount, String chatId) {
        IcolleagueProtocol.ChatingMessageRequest.Builder chatingMessageBuilder = IcolleagueProtocol.ChatingMessageRequest.newBuilder();
        // chatId must be non-null, because the protobuf setter throws on null.
        chatingMessageBuilder.setChatId(chatId);
        chatingMessageBuilder.setStart(start);
        chatingMessageBuilder.setEnd(end);
        chatingMessageBuilder.setMid(mid);
        chatingMessageBuilder.setPageSize(pageSize);
        // localCount is passed through as given; this method checks no range and no relation
        // between start, end and mid.
        chatingMessageBuilder.setLocalCount(localCount);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setChatingMessage(chatingMessageBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.ChatingMessage_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
