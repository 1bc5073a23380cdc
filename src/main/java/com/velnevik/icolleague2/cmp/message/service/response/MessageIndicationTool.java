/*
 * Applies chat changes announced by the server to the local tables, with one static method per
 * kind of change. Removal deletes member rows first and then the room row. Attribute changes write
 * a single ContentValues update keyed by chat id or member. Adding a chat, and a non-zero member
 * status, send a request to the server instead of writing locally. Numeric values arrive as
 * strings and are parsed with Integer.parseInt, which throws NumberFormatException on non-numeric
 * input. Only processModifyMemberStatus catches that exception.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class MessageIndicationTool {

	/**
	 * 拉取聊天室和成员
	 */
	public static void procerssAddChat(String chatId) {
		// The request passes a send time of 0, whereas fetches triggered by a chat message pass
		// the record's send time.
		IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
		IColleagueClient.getInstance().sendMessage(message);
	}

	/**
	 * 删除聊天室，成员
	 */
	public static long processRemoveChat(String chatId) {
		// Members are deleted before the room. The returned value is the result of the chat-room
		// delete only.
		ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
		return ChatDBUtil.getInstance().deleteChatRoom(chatId);
	}

	/**
	 * 修改聊天室标题
	 */
	public static long processMotifyChatTitle(String chatId, String title) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", title);
		return ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 修改聊天室是否可搜索
	 */
	public static void processModifyChatVisible(String chatId, String visible) {
		ContentValues contentValues = new ContentValues();
		int visibleNum = Integer.parseInt(visible);
		// The value maps to two flags: 0 hides the room from search entirely, and 1 makes it
		// visible but not to outsiders. Any other number, such as 2 or -1, makes it visible to
		// both.
		if (visibleNum == 0) {
			contentValues.put("is_visible", 0);
			contentValues.put("visible_to_outer", 0);
		} else if (1 == visibleNum) {
			contentValues.put("is_visible", 1);
			contentValues.put("visible_to_outer", 0);
		} else {
			contentValues.put("is_visible", 1);
			contentValues.put("visible_to_outer", 1);
		}
		ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 修改聊天室置顶
	 */
	public static long processModifyChatTop(String chatId, String top) {
		ContentValues contentValues = new ContentValues();
		// The parsed number is stored as it is, so values other than 0 and 1 are not rejected.
		contentValues.put("is_top", Integer.parseInt(top));
		return ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 修改聊天室自访设置
	 */
	public static void processModifyChatFeedback(String chatId, String feedback) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("message_feedback", Integer.parseInt(feedback));
		ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 修改聊天室的消息屏蔽
	 */
	public static long processModifyChatDnd(String chatId, String disturb) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("message_undisturb", Integer.parseInt(disturb));
		return ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 处理修改群的描述
	 */
	public static void processModifyChatDesc(String chatId, String desc) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("introduction", desc);
		ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
	}

	/**
	 * 修改聊天室成员等级
	 */
	public static void processModifyMemberLevel(MessageIndicationBean messageIndicationBean) {
		String chatId = messageIndicationBean.getChatId();
		String userId = messageIndicationBean.getUserId();
		String memberLevel = messageIndicationBean.getValue();
		int memberLevelNum = Integer.parseInt(memberLevel);
		ContentValues contentValues = new ContentValues();
		// Owner and admin values are stored as they are. Any other number, such as 7, is stored as
		// the leaguer level.
		if (MemberEntityLevel.OWNER.getValue() == memberLevelNum) {
			contentValues.put("member_level", MemberEntityLevel.OWNER.getValue());
		} else if (MemberEntityLevel.ADMIN.getValue() == memberLevelNum) {
			contentValues.put("member_level", MemberEntityLevel.ADMIN.getValue());
		} else {
			contentValues.put("member_level", MemberEntityLevel.LEAGUER.getValue());
		}

		ChatMemberDBUtil.getInstance().updateChatMember(contentValues, userId, chatId);
	}

	/**
	 * 修改群成员状态信息
	 */
	public static void processModifyMemberStatus(MessageIndicationBean messageIndicationBean) {
		try {
			String chatId = messageIndicationBean.getChatId();
			String contactId = messageIndicationBean.getUserId();
			String memberStatus = messageIndicationBean.getValue();

			int memberStatusNum = Integer.parseInt(memberStatus);
			// A status of 0 removes the local member row. Any other value asks the server for the
			// member instead of writing anything here.
			if (memberStatusNum == 0) {
				// 删除本地成员记录
				ChatMemberDBUtil.getInstance().deleteChatMember(chatId, contactId);
			} else {
				// 从服务器拉取成员信息
				IcolleagueProtocol.Message message = GetChatMemberRequestTool.buildGetChatMemberRequestMessage(chatId, contactId);
				IColleagueClient.getInstance().sendMessage(message);
			}
			// The member-change broadcast goes out in both branches right away, so after a request
			// it is sent before the server's answer has been stored.
			Intent intent = new Intent();
			intent.setAction(Constants.getMemberChangeAction(ICContext.getInstance().getAndroidContext()));
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
