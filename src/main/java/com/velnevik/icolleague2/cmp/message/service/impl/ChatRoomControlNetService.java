/*
 * Turns outgoing chat actions into protocol messages and sends them to the server. Each sending
 * method builds an IcolleagueProtocol.Message with a request tool and hands it to the shared
 * IColleagueClient on QueueType.FIRST, so all of these requests share one queue. The local record
 * of the message comes from ChatRoomControlLocalService; this class only sends over the network.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IChatRoomControlNetService;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SetReadIndicationTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ChatRoomControlNetService implements IChatRoomControlNetService {

    @Override
    public void sendTextMessage(String chatId, String tempId, String content) {

        // Argument order differs between builders: the text builder takes content first and chatId
        // third, while buildAttachRequestMessage takes chatId first and content last.
        IcolleagueProtocol.Message textMessage = ChatSayRequestTool.buildRequestMessage(content, tempId, chatId, null);

        IColleagueClient.getInstance().sendMessage(textMessage, QueueType.FIRST);

    }

    @Override
	public void sendChatAtTextMessage(String chatId, String tempId, String content) {
    	IcolleagueProtocol.Message textMessage = ChatSayRequestTool.buildChatAtRequestMessage(content, tempId, chatId, null);

        IColleagueClient.getInstance().sendMessage(textMessage, QueueType.FIRST);
	}

	@Override
    public void sendImageMessage(String chatId, String tempId, String attachId) {

        // Image, voice, video and file sends all pass an empty content string, so these requests
        // differ only by chatId, tempId and attachId.
        IcolleagueProtocol.Message imageMessage = ChatSayRequestTool.buildAttachRequestMessage( chatId, tempId, attachId,"");
        IColleagueClient.getInstance().sendMessage(imageMessage, QueueType.FIRST);

    }

    @Override
    public void sendVoiceMessage(String chatId, String tempId, String attachId) {
        IcolleagueProtocol.Message voiceMessage = ChatSayRequestTool.buildAttachRequestMessage( chatId, tempId, attachId,"");
        IColleagueClient.getInstance().sendMessage(voiceMessage, QueueType.FIRST);

    }

    @Override
    public void sendVideoMessage(String chatId, String tempId, String attachId) {

        IcolleagueProtocol.Message videoMessage = ChatSayRequestTool.buildAttachRequestMessage( chatId, tempId, attachId,"");
        IColleagueClient.getInstance().sendMessage(videoMessage, QueueType.FIRST);
    }

    @Override
	public void sendFileMessage(String chatId, String tempId, String attachId) {
		IcolleagueProtocol.Message fileMessage = ChatSayRequestTool.buildAttachRequestMessage( chatId, tempId, attachId,"");
        IColleagueClient.getInstance().sendMessage(fileMessage, QueueType.FIRST);
	}

    @Override
    public void sendAttachMessage(String chatId, String tempId, String attachId,String content) {
        // The only attachment send that forwards caller-supplied content, used where the
        // attachment needs accompanying text.
        IcolleagueProtocol.Message attachMessage = ChatSayRequestTool.buildAttachRequestMessage( chatId, tempId, attachId,content);
        IColleagueClient.getInstance().sendMessage(attachMessage, QueueType.FIRST);
    }

    @Override
    public void requestSetReadIndication(String chatId,IcolleagueProtocol.MessageRecord.Type sessionEntityType) {

        // Builds a read indication for the chat so the server can clear that chat's badge, keyed
        // by chatId and record type.
        IcolleagueProtocol.Message removeChatBadge = SetReadIndicationTool.buildCancelChatBadgeIndicationMessage( chatId, sessionEntityType);
        IColleagueClient.getInstance().sendMessage(removeChatBadge, QueueType.FIRST);

    }

    @Override
    public void requestMessageList(String chatId, int count) {
    }

    @Override
    public void completionMessages(String chatId, String startMessageId, String lastMessageId,
                                   String totalCount) {
    }

}
