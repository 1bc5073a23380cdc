/*
 * Applies chat message records pushed by the server to the local database, one at a time under a
 * class-wide lock. A record is skipped unless its send time is later than the cached last-operate
 * time for its chat. Otherwise the message type from MessageFactory picks a branch. Info records
 * refresh the chat-room row when the room is known locally, then store the message and any new
 * attachment. Notify, command and interactive records store the message, and command records can
 * also clear a badge count or update the system message list. If a room is not known locally, a
 * get-chat request is sent to the server.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

public class ChatingMessageIndicationTool {

	/**
	 * Returns 0 for a null or empty array, or when no record sets an id. Otherwise it returns the
	 * value set by the last record that assigned one. For example, with an info record for a known
	 * room followed by a notify record, the result is the notify record's message insert result.
	 */
	public static synchronized long processChatingMessageIndication(IcolleagueProtocol.MessageRecord... messageRecordList) {
		
		long id=0;
		// 1.解析出所有的messageRecord
		if (messageRecordList == null || messageRecordList.length == 0) {
			return id;
		}
		
		for(IcolleagueProtocol.MessageRecord messageRecord:messageRecordList){
			// The comparison is strict, so a record whose send time equals the stored time is
			// ignored. With a stored time of 1000, a record sent at 1000 is skipped and one sent
			// at 1001 is processed.
			long time=CacheUtil.getInstance().getLastChatRoomOperateTime(messageRecord.getChatId());
			if(time<messageRecord.getSendtime()){
				MessageEntityType type = MessageFactory.getInstance().getMessageEntityType(messageRecord.getMessageType());
				if (type.equals(MessageEntityType.INFO)) {//普通消息更新聊天室和消息表
					if(checkLocalHasChatRoom(messageRecord)){
						 // Here id comes from the chat-room update and is -1 when the room already
						 // shows this message. The message-table insert result below is not used
						 // for info records.
						 id=updateMsgToChatRoom(messageRecord,false);
					}
					addMsgToMsgTable(messageRecord);
					addAttachToAttachTable(messageRecord);
				}else if (type.equals(MessageEntityType.NOTIFY)) {//通知类消息更新聊天室和消息表
					if(checkLocalHasChatRoom(messageRecord)){
						 // For notify records the chat-room update result is dropped, and id takes
						 // the message insert result.
						 updateMsgToChatRoom(messageRecord,true);
					}
					 id=addMsgToMsgTable(messageRecord);
				}else if (type.equals(MessageEntityType.COMMAND)) {//命令类消息 更新消息表
					// When the record type number is 210, the content is read as JSON. Its chatId
					// field selects the room whose badge count is cleared.
					if (messageRecord.getType().getNumber() == 210) {
						String chatId = MessageUtil.getStringFromJson(messageRecord.getContent(), "chatId");
						ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId, null);
					}
					/**
					 * 系统消息
					 */
					id= addMsgToMsgTable(messageRecord);
					// For chat type number 5, the content is parsed as a SysInfoBean, and id is
					// replaced by the result of updating the system message list. Any exception is
					// printed and leaves id as the insert result.
					if (messageRecord.getChatType().getNumber() == 5 ) {
						try {
							SysInfoBean sysInfoBean = new Gson().fromJson(messageRecord.getContent(), SysInfoBean.class);
							id = MessageDBUtil.getInstance().updateSysMessageList(sysInfoBean.id, sysInfoBean.value);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}else if (type.equals(MessageEntityType.INTERACTIVE)) {//交互类消息
					// The result is ignored. The call is made only so that a room missing locally
					// is requested from the server.
					checkLocalHasChatRoom(messageRecord);
						id= addMsgToMsgTable(messageRecord);
				}
			}
		}
		
		return id ;
	
		
	}

	/**
	 * 检查本地是否存在聊天室，不存在则从服务器拉取聊天室信息。
	 */
	private static boolean checkLocalHasChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
		String chatId = messageRecord.getChatId();
		long sendtime=messageRecord.getSendtime();
		boolean hasChatRoom = false;
		if (!TextUtils.isEmpty(chatId)) {
			// A room counts as local only if member rows exist for its chat id; the chat-room
			// table is not checked. An empty chat id returns false and sends nothing.
			hasChatRoom = ChatMemberDBUtil.getInstance().hasMemberByChatRoom(chatId);
			if (!hasChatRoom) {
				// The request carries the record's send time. A request is sent on every call that
				// finds no members, so several records for one unknown room each send one.
				IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, sendtime);
				IColleagueClient.getInstance().sendMessage(message);
			}
		}
		return hasChatRoom;
	}

	/**
	 * The attachment is stored only if the record has one, the built entity has a non-empty attach
	 * id, and no stored attachment with that id is found. This keeps repeated deliveries from
	 * adding duplicate rows.
	 */
	private static void addAttachToAttachTable(IcolleagueProtocol.MessageRecord messageRecord) {
		if (messageRecord.hasAttachment()) {
			IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
			AttachEntity attachEntity = AttachFactory.getInstance().bulidAttachEntity(attachment);
			if (attachEntity != null&&!TextUtils.isEmpty(attachEntity.getAttachId())) {
				AttachUiVo attachUiVo = AttachDBUtil.getInstance().queryAttachById(attachEntity.getAttachId());
				// An empty attach id on the queried result is taken to mean that nothing is stored
				// under that id yet.
				if(TextUtils.isEmpty(attachUiVo.getAttachId())){
					AttachDBUtil.getInstance().addAttach(attachEntity);
				}
			}
		}
	}

	/**
	 * Converts the record through MessageFactory and returns the value of
	 * MessageDBUtil.addMessage.
	 */
	public static long addMsgToMsgTable(IcolleagueProtocol.MessageRecord messageRecord) {
		MessageEntity messageEntity = MessageFactory.getInstance().bulidMessageEntity(messageRecord);
		return MessageDBUtil.getInstance().addMessage(messageEntity);
	}
	
	/**
	 * Returns -1 without writing when the record is not a notify and the stored row already has
	 * this message id. Otherwise it writes the entity built from the record and returns the update
	 * result. Before writing, it copies the stored row's top, outer-visible, undisturb and
	 * feedback flags into the entity, so the local room settings are kept.
	 */
	private static long updateMsgToChatRoom(IcolleagueProtocol.MessageRecord messageRecord,boolean isNotify) {
		// 查询聊天室列表中该聊天室存在不
		ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomById(messageRecord.getChatId());
		ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(messageRecord);
		long result=0;
		if(!isNotify&&vo != null&&TextUtils.equals(vo.messageId, chatRoomEntity.getMessageId())){
			result=-1;
		}else{
			if (vo != null) {
				chatRoomEntity.setTop(vo.isTop());
				chatRoomEntity.setOuterVisible(vo.isOuterVisible());
				chatRoomEntity.setIsUnDisturb(vo.isUnDisturb());
				chatRoomEntity.setIsFeedback(vo.isFeedback());
			}
			result = ChatDBUtil.getInstance().updateChatRoom(chatRoomEntity);
		}
		return result;
	}
	

}
