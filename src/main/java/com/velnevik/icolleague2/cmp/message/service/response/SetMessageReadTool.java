/*
 * Applies a member's read receipt to the locally stored messages and tells the screens, one
 * message at a time.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class SetMessageReadTool {

	/**
	 * A member read messages (record 120): each listed message has one reader fewer left, and the
	 * screens get the same unread broadcast as the third-party UNREAD notice.
	 */
	public static void setMessageRead(SetMessageReadBean bean) {
		// A bean without a message list is ignored; an empty list simply runs no iteration.
		if (bean.getMsgIds() == null) {
			return;
		}
		for (String msgId : bean.getMsgIds()) {
			MessageUiVo messageUiVo = MessageDBUtil.getInstance().queryMessageUiById(msgId);
			// Ids that are not stored locally are skipped and get no broadcast.
			if (messageUiVo == null) {
				continue;
			}
			// Lowers the stored count by one and never below zero, e.g. 3 becomes 2 and 0 stays 0.
			int unread = Math.max(0, messageUiVo.getNoticeCount() - 1);
			MessageDBUtil.getInstance().updateMessageUnRead(msgId, unread);
			Intent intent = new Intent();
			intent.setAction(Constants.getMessageUnReadNumAction(ICContext.getInstance().getAndroidContext()));
			// Each message gets its own local broadcast carrying its id and its new count.
			intent.putExtra("msgId", msgId);
			intent.putExtra("unread", unread);
			intent.putExtra("type", "unread");
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
		}
	}
}
