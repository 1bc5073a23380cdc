package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class ChatSayResponseTool {

	/**
	 * Answer to a Say request (4). On success the local row of the temporary message id takes the
	 * server's message id and send time and is marked sent; on failure it is marked failed. The
	 * chat room row follows the message, so the observers that run afterwards find the row under
	 * the server id.
	 */
	public static void processChatSayResponse(IcolleagueProtocol.Message message) {
		try {
			IcolleagueProtocol.Response response = message.getResponse();
			IcolleagueProtocol.SayResponse say = response.getSay();
			String tempId = say.getTempId();
			if (TextUtils.isEmpty(tempId)) {
				return;
			}
			String messageId = tempId;
			if (response.getResultFlag() && !TextUtils.isEmpty(say.getMsgId())) {
				messageId = say.getMsgId();
				MessageDBUtil.getInstance().updateSendMessage(tempId, messageId, say.getSendTime(), SendEntityStatus.SEND_SUCCESS);
			} else {
				MessageDBUtil.getInstance().updateSendMessage(tempId, 0, SendEntityStatus.SEND_FAIL);
			}
			MessageUiVo messageUiVo = MessageDBUtil.getInstance().queryMessageUiById(messageId);
			if (messageUiVo != null && !TextUtils.isEmpty(messageUiVo.getChatId())) {
				if (messageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
					ChatDBUtil.getInstance().updateChatRoom(messageUiVo.getChatId(), messageUiVo);
				} else {
					ContentValues values = new ContentValues();
					values.put("send_status", SendEntityStatus.SEND_FAIL.getValue());
					ChatDBUtil.getInstance().updateChatRoom(messageUiVo.getChatId(), values);
				}
				Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
				LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
