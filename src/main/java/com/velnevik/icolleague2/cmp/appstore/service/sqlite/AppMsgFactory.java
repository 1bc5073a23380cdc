/*
 * Converts app messages between AppMsgVo and messagetbl rows. It builds ContentValues for writes
 * and reads a cursor row back into a value. One shared instance is created lazily and holds no
 * state.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;

/**
 * App msg table value builder.
 * <p>Title: AppMsgFactory</p>
 * <p>Description: 生成APP接收消息VO及相关转化</p>
 *
 */
public class AppMsgFactory {
	private static AppMsgFactory instance;

	private AppMsgFactory() {
	}

	public synchronized static AppMsgFactory getInstance() {
		if (instance == null) {
			instance = new AppMsgFactory();
		}
		return instance;
	}

	/**
	 * Blank strings are skipped, so existing column values survive an update. is_visible is the
	 * inverse of is_read: a read message is stored with is_read 1 and is_visible 0.
	 */
	public ContentValues buildAddValues(AppMsgVo vo) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(vo.getMessageId())) {
			values.put("message_id", vo.getMessageId());
		}
		if (!TextUtils.isEmpty(vo.getTitle())) {
			values.put("message_title", vo.getTitle());
		}
		if (!TextUtils.isEmpty(vo.getBody())) {
			values.put("message_content", vo.getBody());
		}
		if (!TextUtils.isEmpty(vo.getAppCode())) {
			values.put("app_code", vo.getAppCode());
		}
		if (!TextUtils.isEmpty(vo.getAppName())) {
			values.put("app_name", vo.getAppName());
		}
		if (!TextUtils.isEmpty(vo.getModuleCode())) {
			values.put("module_code", vo.getModuleCode());
		}
		if (!TextUtils.isEmpty(vo.getModuleName())) {
			values.put("module_name", vo.getModuleName());
		}
		if (!TextUtils.isEmpty(vo.getDetailId())) {
			values.put("detail_id", vo.getDetailId());
		}
		values.put("notice_count", vo.getBadge());
		values.put("send_time", vo.getSendTime());
		values.put("is_read", vo.isRead() ? 1 : 0);
		values.put("is_visible", !vo.isRead() ? 1 : 0);
		return values;
	}

	/**
	 * Reads by position, not by name, so the query must return the messagetbl columns in their
	 * creation order, from message_id at 0 to detail_id at 11, as selecting all columns does. Any
	 * other order would put a different column, such as send_time, into the badge.
	 */
	public AppMsgVo transformAppMsgCursorToVo(Cursor cursor) {
		AppMsgVo vo = new AppMsgVo();
		vo.setMessageId(cursor.getString(0));
		vo.setTitle(cursor.getString(1));
		vo.setBody(cursor.getString(2));
		vo.setAppCode(cursor.getString(3));
		vo.setAppName(cursor.getString(4));
		vo.setModuleCode(cursor.getString(5));
		vo.setModuleName(cursor.getString(6));
		vo.setBadge(cursor.getInt(7));
		vo.setIsVisible(cursor.getInt(8) == 1);
		vo.setIsRead(cursor.getInt(9) == 1);
		vo.setSendTime(cursor.getLong(10));
		vo.setDetailId(cursor.getString(11));
		return vo;
	}
}
