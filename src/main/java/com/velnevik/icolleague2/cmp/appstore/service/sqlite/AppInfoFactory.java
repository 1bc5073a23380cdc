/*
 * Converts app-info records between their in-memory forms and the appinfotbl row layout.
 * buildAddAppInfoValues turns an AppBean into ContentValues for an insert or update. The two
 * transform methods turn the current row of a Cursor back into an AppInfoVo. Column names here
 * must match the appinfotbl definition in ICAppStoreDbHelper. The class holds no state beyond its
 * lazily created shared instance, so its methods can be called in any order.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;

/**
 * App info table value builder.
 * 
 */

public class AppInfoFactory {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AppInfoFactory instance;

	private AppInfoFactory() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create two
	 * instances.
	 */
	public synchronized static AppInfoFactory getInstance() {
		if (instance == null) {
			instance = new AppInfoFactory();
		}
		return instance;
	}

	/**
	 * Blank or null strings are left out rather than stored, so on an update those columns keep
	 * their old values and on an insert they stay NULL. version_code and is_concerned are fixed at
	 * 1 whatever the bean holds, and has_red_dot and latest_msg are never written here.
	 */
	public ContentValues buildAddAppInfoValues(AppBean info) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(info.appCode)) {
			values.put("app_code", info.appCode);
		}
		if (!TextUtils.isEmpty(info.name)) {
			values.put("app_name", info.name);
		}
		if (!TextUtils.isEmpty(info.appTypeName)) {
			values.put("app_type_name", info.appTypeName);
		}
		values.put("version_code", 1);
		if (!TextUtils.isEmpty(info.version)) {
			values.put("version_name", info.version);
		}
		if (!TextUtils.isEmpty(info.installUrl)) {
			values.put("install_url", info.installUrl);
		}
		if (!TextUtils.isEmpty(info.icoUrl)) {
			values.put("icon_url", info.icoUrl);
		}
		values.put("size", info.size);
		if (!TextUtils.isEmpty(info.publishTime)) {
			values.put("publish_time", info.publishTime);
		}
		if (!TextUtils.isEmpty(info.moduleId)) {
			values.put("module_ID", info.moduleId);
		}
		if (!TextUtils.isEmpty(info.moduleCode)) {
			values.put("module_code", info.moduleCode);
		}
		if (!TextUtils.isEmpty(info.moduleIco)) {
			values.put("module_icon", info.moduleIco);
		}
		if (!TextUtils.isEmpty(info.moduleName)) {
			values.put("module_NAME", info.moduleName);
		}
		// type is the numeric code that the cursor readers map back to AppInfoVo.AppType, from 1
		// to 5.
		values.put("type", info.appType);
		// Booleans are stored as 1 or 0, and the readers treat only 1 as true.
		values.put("is_push", info.isReceiveMsg ? 1 : 0);
		values.put("is_concerned", 1);
		// A null keyword value becomes an empty string, so this builder never leaves the column
		// NULL; otherwise its toString form is stored.
		values.put("gatewayKeywords",info.gatewayKeywords == null ? "" : info.gatewayKeywords.toString());
		return values;
	}

	/**
	 * Reads the cursor's current row by column name, so the query must select every column used
	 * here. The caller positions the cursor and keeps ownership of it.
	 */
	public AppInfoVo transformAppInfoCursorToVo(Cursor cursor) {
		AppInfoVo vo = new AppInfoVo();
		vo.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
		vo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
		vo.setAppTypeName(cursor.getString(cursor
				.getColumnIndex("app_type_name")));
		vo.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
		vo.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
		vo.setInstallUrl(cursor.getString(cursor.getColumnIndex("install_url")));
		vo.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		vo.setModuleId(cursor.getString(cursor.getColumnIndex("module_ID")));
		vo.setModuleCode(cursor.getString(cursor.getColumnIndex("module_code")));
		vo.setModuleName(cursor.getString(cursor.getColumnIndex("module_NAME")));
		vo.setModuleIco(cursor.getString(cursor.getColumnIndex("module_icon")));
		vo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		vo.setPublishTime(cursor.getString(cursor.getColumnIndex("publish_time")));
		// Codes outside 1 to 5 match no case and setType is not called, so a stored 0, for
		// example, leaves the value with whatever type AppInfoVo starts with.
		switch (cursor.getInt(cursor.getColumnIndex("type"))) {
		case 1:
			vo.setType(AppInfoVo.AppType.APP_APK);
			break;
		case 2:
			vo.setType(AppInfoVo.AppType.APP_ON_LINE);
			break;
		case 3:
			vo.setType(AppInfoVo.AppType.APP_OFF_LINE);
			break;
		case 4:
			vo.setType(AppInfoVo.AppType.APP_THIRT);
			break;
		case 5:
			vo.setType(AppInfoVo.AppType.APP_INNER);
			break;

		default:
			break;
		}
		// Any stored value other than 1, such as 0 or 2, reads as false.
		vo.setIsPushEnable(cursor.getInt(cursor.getColumnIndex("is_push")) == 1);
		vo.setHasRedDot(cursor.getInt(cursor.getColumnIndex("has_red_dot")) == 1);
		vo.setLatestMsgID(cursor.getString(cursor.getColumnIndex("latest_msg")));
		vo.setIsConcerned(cursor.getInt(cursor.getColumnIndex("is_concerned")) == 1);
		vo.setKeywords(cursor.getString(cursor.getColumnIndex("gatewayKeywords")));
		return vo;
	}

	/**
	 * Reads the same columns and applies the same type mapping as transformAppInfoCursorToVo, so
	 * both give an identical value for the same row.
	 */
	public AppInfoVo transformAppInfoByTimeCursorToVo(Cursor cursor) {
		AppInfoVo vo = new AppInfoVo();
		vo.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
		vo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
		vo.setAppTypeName(cursor.getString(cursor
				.getColumnIndex("app_type_name")));
		vo.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
		vo.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
		vo.setInstallUrl(cursor.getString(cursor.getColumnIndex("install_url")));
		vo.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		vo.setModuleId(cursor.getString(cursor.getColumnIndex("module_ID")));
		vo.setModuleCode(cursor.getString(cursor.getColumnIndex("module_code")));
		vo.setModuleName(cursor.getString(cursor.getColumnIndex("module_NAME")));
		vo.setModuleIco(cursor.getString(cursor.getColumnIndex("module_icon")));
		vo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		vo.setPublishTime(cursor.getString(cursor.getColumnIndex("publish_time")));
		switch (cursor.getInt(cursor.getColumnIndex("type"))) {
		case 1:
			vo.setType(AppInfoVo.AppType.APP_APK);
			break;
		case 2:
			vo.setType(AppInfoVo.AppType.APP_ON_LINE);
			break;
		case 3:
			vo.setType(AppInfoVo.AppType.APP_OFF_LINE);
			break;
		case 4:
			vo.setType(AppInfoVo.AppType.APP_THIRT);
			break;
		case 5:
			vo.setType(AppInfoVo.AppType.APP_INNER);
			break;

		default:
			break;
		}
		vo.setIsPushEnable(cursor.getInt(cursor.getColumnIndex("is_push")) == 1);
		vo.setHasRedDot(cursor.getInt(cursor.getColumnIndex("has_red_dot")) == 1);
		vo.setLatestMsgID(cursor.getString(cursor.getColumnIndex("latest_msg")));
		vo.setIsConcerned(cursor.getInt(cursor.getColumnIndex("is_concerned")) == 1);
		vo.setKeywords(cursor.getString(cursor.getColumnIndex("gatewayKeywords")));
		return vo;
	}

}
