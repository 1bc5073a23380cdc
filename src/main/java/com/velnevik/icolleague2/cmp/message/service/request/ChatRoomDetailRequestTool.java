/*
 * Builds two kinds of chat message: a GetChat request for one chat's details, and ModifyChat
 * requests that change one chat setting. Each small builder method makes a single ModifyChat entry
 * that pairs a chat field with a string value. buildModifyReqMessage then wraps one such entry,
 * together with the chat id, in a ModifyChatRequest, a Request and a Message. Both message
 * builders stamp the Message with the next request sequence from the shared SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ChatRoomDetailRequestTool {

    /**
     * Both chatId and lastAction are sent exactly as given; this method does not check them.
     */
    public static IcolleagueProtocol.Message buildReqMessage(String chatId, long lastAction) {
        IcolleagueProtocol.GetChatRequest.Builder getChatRequestBuilder = IcolleagueProtocol.GetChatRequest.newBuilder();

        getChatRequestBuilder.setChatId(chatId);
        getChatRequestBuilder.setLastAction(lastAction);

        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setGetChat(getChatRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();

        // The message type must match the body set below, GetChat here, so that the receiver reads
        // the right request field.
        messageBuilder.setType(IcolleagueProtocol.MSG.GetChat_Request);

        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }


    //==========修改群资料请求======================================

    /**
     * 免打扰设置
     */
    public static IcolleagueProtocol.ModifyChat unDisturbBuilder(String dnd) {
        // The dnd text is sent as given, with no check that it names a valid setting, and a null
        // value makes the protobuf setter throw.
        IcolleagueProtocol.ModifyChat.Builder dndModify = IcolleagueProtocol.ModifyChat.newBuilder();
        dndModify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.dnd);// 信息提醒
        dndModify.setValue(dnd);
        return dndModify.build();
    }

    /**
     * 群反馈
     */
    public static IcolleagueProtocol.ModifyChat feedbackBuilder(String feedback) {
        // This follows the same pattern as the other field builders: one field is paired with one
        // string value.
        IcolleagueProtocol.ModifyChat.Builder Modify = IcolleagueProtocol.ModifyChat.newBuilder();
        Modify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.feedback);//群反馈
        Modify.setValue(feedback);
        return Modify.build();
    }

    /**
     * 群描述
     */
    public static IcolleagueProtocol.ModifyChat descBuilder(String desc) {
        IcolleagueProtocol.ModifyChat.Builder descModify = IcolleagueProtocol.ModifyChat.newBuilder();
        descModify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.desc);//群描述
        descModify.setValue(desc);
        return descModify.build();
    }

    /**
     * 群标题
     */
    public static IcolleagueProtocol.ModifyChat titleBuilder(String title) {
        IcolleagueProtocol.ModifyChat.Builder titleModify = IcolleagueProtocol.ModifyChat.newBuilder();
        titleModify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.title);//群标题
        titleModify.setValue(title);
        return titleModify.build();
    }

    /**
     * 群置顶
     */
    public static IcolleagueProtocol.ModifyChat topBuilder(int top) {
        IcolleagueProtocol.ModifyChat.Builder topModify = IcolleagueProtocol.ModifyChat.newBuilder();
        topModify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.top);//群置顶
        // ModifyChat values are strings, so the int is sent as its decimal text. For example, top
        // 1 becomes "1" and top 0 becomes "0".
        topModify.setValue(String.valueOf(top));
        return topModify.build();
    }


    /**
     * 群安全
     */
    public static IcolleagueProtocol.ModifyChat searchableBuilder(int searchable) {
        IcolleagueProtocol.ModifyChat.Builder modify = IcolleagueProtocol.ModifyChat.newBuilder();
        modify.setChatField(IcolleagueProtocol.ModifyChat.ChatField.searchable);//群安全
        // This uses the same conversion as topBuilder: searchable 2 is sent as "2".
        modify.setValue(String.valueOf(searchable));
        return modify.build();
    }


    /**
     * 群资料修改请求
     */
    public static IcolleagueProtocol.Message buildModifyReqMessage(String chatId, IcolleagueProtocol.ModifyChat modifyChat) {
        // The result stays null if any step below throws, for example when chatId is null. The
        // exception is only printed, so callers must handle a null return.
        IcolleagueProtocol.Message modifyChatMessage = null;
        try {
            IcolleagueProtocol.ModifyChatRequest.Builder modifyRequestBuilder = IcolleagueProtocol.ModifyChatRequest.newBuilder();
            modifyRequestBuilder.setChatId(chatId);
            // Only the one given ModifyChat entry is added, so changing several fields through
            // this method takes one message per field.
            modifyRequestBuilder.addModifyCaht(modifyChat);

            IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
            requestBuilder.setModifyChat(modifyRequestBuilder.build());

            IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
            messageBuilder.setType(IcolleagueProtocol.MSG.ModifyChat_Request);
            messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
            messageBuilder.setRequest(requestBuilder.build());
            modifyChatMessage = messageBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modifyChatMessage;
    }
}
