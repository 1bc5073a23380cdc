package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ChatInfoIndicationTool {

	/**
	 * A chat's information changed (1001): the chat it carries is stored exactly like the answer
	 * to a GetChat request (room, members, chat list refresh).
	 */
	public static void processChatInfoIndication(IcolleagueProtocol.Message message) {
		if (!message.hasIndication() || !message.getIndication().hasChatInfo()) {
			return;
		}
		IcolleagueProtocol.Chat chat = message.getIndication().getChatInfo().getChat();
		IcolleagueProtocol.Message getChatMessage = IcolleagueProtocol.Message.newBuilder(message)
				.setResponse(IcolleagueProtocol.Response.newBuilder()
						.setResultFlag(true)
						.setGetChat(IcolleagueProtocol.GetChatResponse.newBuilder().setChat(chat)))
				.build();
		GetChatResponseTool.processGetChatResponse(getChatMessage);
	}
}
