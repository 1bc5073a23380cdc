/*
 * Builds Say_Request messages that post to a chat. The chat id and temp id go into a SayRequest,
 * along with content in two of the variants, and the SayRequest is wrapped in a Request and a
 * Message that carries the next shared request sequence. The three variants differ only in which
 * SayRequest fields they set: a plain message, an @ message that also sets the record type to
 * Chating_AT, and an attachment-only message.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ChatSayRequestTool {

    /**
     * No record type is set here, so the SayRequest keeps the protocol's default type. This is the
     * only difference from buildChatAtRequestMessage.
     */
    public static IcolleagueProtocol.Message buildRequestMessage(String content, String tempMessageId, String chatId, String attachId) {
        IcolleagueProtocol.SayRequest.Builder sayRequestBuilder = IcolleagueProtocol.SayRequest.newBuilder();
        sayRequestBuilder.setContent(content);
        sayRequestBuilder.setChatId(chatId);
        sayRequestBuilder.setTempId(tempMessageId);
        // A null or empty attachId leaves the attachment field unset instead of sending an empty
        // id.
        if (!TextUtils.isEmpty(attachId)){
            sayRequestBuilder.setAttachmentId(attachId);
        }
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSay(sayRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }

    /**
     * This is identical to buildRequestMessage except that it marks the record as Chating_AT. No
     * separate field for the mentioned users is set, so whatever identifies them can only be
     * inside content.
     */
    public static IcolleagueProtocol.Message buildChatAtRequestMessage(String content, String tempMessageId, String chatId, String attachId) {
        IcolleagueProtocol.SayRequest.Builder sayRequestBuilder = IcolleagueProtocol.SayRequest.newBuilder();
        sayRequestBuilder.setContent(content);
        sayRequestBuilder.setChatId(chatId);
        sayRequestBuilder.setTempId(tempMessageId);
        sayRequestBuilder.setType(IcolleagueProtocol.MessageRecord.Type.Chating_AT);
        // The same rule as in the plain variant applies: an empty or null attachId leaves the
        // attachment field unset.
        if (!TextUtils.isEmpty(attachId)){
            sayRequestBuilder.setAttachmentId(attachId);
        }
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSay(sayRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }

    /**
     * Sends an attachment with no content text: the content argument is not sent. The attachment
     * id is always set here, so attachId must not be null.
     */
    public static IcolleagueProtocol.Message buildAttachRequestMessage(String chatId, String tempId,
                                                                       String attachId ,String content){
        // Like the plain variant, this sets no record type, so the default type is sent with only
        // the chat id, temp id and attachment id.
        IcolleagueProtocol.SayRequest.Builder sayRequestBuilder = IcolleagueProtocol.SayRequest.newBuilder();
        sayRequestBuilder.setChatId(chatId);
        sayRequestBuilder.setTempId(tempId);
        sayRequestBuilder.setAttachmentId(attachId);

        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSay(sayRequestBuilder.build());
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        // Every variant uses the same Say_Request message type, so only the SayRequest fields tell
        // them apart.
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
