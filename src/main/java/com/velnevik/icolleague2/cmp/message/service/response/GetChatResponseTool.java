/*
 * Applies a get-chat response. When the chat's status is non-zero, it updates the existing
 * chat-room row, or creates one seeded from the chat's unread local messages. In every case it
 * then stores the chat members in one batch and broadcasts a chat-list update.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

public class GetChatResponseTool {
   
	
	public static void processGetChatResponse(com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message message){
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.GetChatResponse getChat = response.getGetChat();
		IcolleagueProtocol.Chat chat = getChat.getChat();
		String chatId = chat.getChatId();
		Boolean isDeletedFromChatRoom = false;
		//判断此聊天室是否已删除
		if (chat.getStatus() != 0) {
			ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
			ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(chat);
			// 判断此聊天室是否存在 如果存在更新聊天室
			if (null != chatRoomVo && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
				// A server send time of 0 falls back to the last-action time, so the row still has
				// a time to order by.
				if (chatRoomEntity.getSendTime() == 0) {
					chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
				}
				ChatDBUtil.getInstance().updateChatRoom(chatRoomEntity);
			}else {
				//查询本地消息表中跟这个chatId相关的未读消息集合
				ArrayList<MessageUiVo>	msgList=MessageDBUtil.getInstance().queryUnReadMessagesByChatId(chatId);
				//消息列不为空则取第一条消息实体
				if (!msgList.isEmpty()) {
					// The first unread message supplies the sender, content, mime type, message id
					// and send status. Which message comes first depends on the query's order.
					MessageUiVo msgVo = msgList.get(0);
					List<IcolleagueProtocol.ChatMember> chatMemberList= chat.getChatMemberList();									
					chatRoomEntity.setSenderId(msgVo.getSenderId());
					chatRoomEntity.setSenderName(msgVo.getSenderName());
					chatRoomEntity.setContent(msgVo.getContent());	
					if (msgVo.getMimeType() != null) {
						chatRoomEntity.setMimeType(MessageFactory.getInstance().getMimeEntityType(msgVo.getMimeType().getVlaue()));
					}
					// When the message has no send time, the room's last-action time is used.
					// Otherwise the send time already on the chat entity stays.
					if (msgVo.getSendTime() == 0) {
						chatRoomEntity.setSendTime(chatRoomEntity.getLastAction());
					}else {
						chatRoomEntity.setSendTime(chatRoomEntity.getSendTime());
					}
					chatRoomEntity.setMessageId(msgVo.getMessageId());
					chatRoomEntity.setSendStatus(MessageFactory.getInstance().getSendEntityStatus(msgVo.getSendStatus().getVlaue()));
					// The notice count is the number of unread messages found; three unread
					// messages give a count of 3.
					chatRoomEntity.setNoticeCount(msgList.size());
				}
				// 存入聊天室实体对象
				ChatDBUtil.getInstance().addChatRoom(chatRoomEntity);	
			}
		}
		// 存入聊天室成员
		List<IcolleagueProtocol.ChatMember> chatMemberList = chat.getChatMemberList();
		List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList);
		ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntities);
		// 更新聊天室列表
		try {
			// A failure while broadcasting is printed and swallowed, after the members have
			// already been stored.
			Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction( ICContext.getInstance().getAndroidContext()));
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	
	}
	
}
