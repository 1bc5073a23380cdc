/*
 * Handles a create-chat response by dispatching on the chat type. Colleague and discuss chats are
 * written directly: first the chat-room row, then all member rows in one batch. Private chats
 * instead pass the temporary chat id and the server chat id to a DelayMessagesProcessTask. Any
 * other chat type is ignored.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class CreateChatResponseTool {
	
	
	public static void processCreateChatResponse(IcolleagueProtocol.Message message){
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.CreateChatResponse createChat = response.getCreateChat();
		IcolleagueProtocol.Chat chat = createChat.getChat();
		
		IcolleagueProtocol.ChatType chatType = chat.getChatType();
		if(IcolleagueProtocol.ChatType.Colleague.equals(chatType)){
			processColleagueCreateChatResponse(chat);
		}else if(IcolleagueProtocol.ChatType.Discuss.equals(chatType)){
			processDiscussCreateChatResponse(chat);
		}else if(IcolleagueProtocol.ChatType.Private.equals(chatType)){
			processPrivateCreateChatResponse(chat);
		}
		
	}

	/**
	 * 单聊：将临时聊天ID和聊天室ID交给后台任务处理
	 */
	private static void processPrivateCreateChatResponse(IcolleagueProtocol.Chat chat) {
		String tempChatId=chat.getTempId();
		String chatId = chat.getChatId();
		DelayMessagesProcessTask delayMessagesProcessTask =new DelayMessagesProcessTask(tempChatId, chatId);
		// Both ids reach the task through its constructor, so it is executed with an empty
		// argument array.
		delayMessagesProcessTask.execute(new String[0]);
	}

	
	
	private static void processColleagueCreateChatResponse(IcolleagueProtocol.Chat chat){
		// 存入聊天室
		ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
		//处理公有群的可搜索字段
		chatRoomEntity.setOuterVisible(chat.getSearchable().getNumber()==2);
		ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);
		
		// 存入聊天室成员
		List<IcolleagueProtocol.ChatMember> chatMemberList = chat.getChatMemberList();
		List<ChatMemberEntity> chatMemberEntities=ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList);
		ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
	}

	private static void processDiscussCreateChatResponse(IcolleagueProtocol.Chat chat){
		// Discuss chats are stored exactly as colleague chats are.
		processColleagueCreateChatResponse(chat);
	}
}
