/*
 * Maps module records to and from moduletbl rows. buildInsertValues turns a ModuleBean and its
 * owning app code into ContentValues, and transformModuleCursorToVo reads a row back into a
 * ModuleVo. Like the other factories, it keeps one lazily created shared instance and no other
 * state.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

/**
 * App module table value builder.
 * 
 */
public class AppModuleFactory {
	private static AppModuleFactory instance;

	private AppModuleFactory() {
	}

	public synchronized static AppModuleFactory getInstance() {
		if (instance == null) {
			instance = new AppModuleFactory();
		}
		return instance;
	}

	/**
	 * Every field is put, even when null. The app code comes from the caller rather than the bean,
	 * and app_type and app_version are not written here.
	 */
	public ContentValues buildInsertValues(ModuleBean module, String appCode) {
		ContentValues values = new ContentValues();
		values.put("module_ID", module.id);
		values.put("module_code", module.code);
		values.put("module_NAME", module.name);
		values.put("module_icon", module.ico);
		values.put("isReceiveMsg", module.isReceiveMsg);
		values.put("module_status", module.status);
		values.put("app_code", appCode);
		values.put("app_installUrl", module.installUrl);
		values.put("app_DefaultAttion", module.isDefaultAttion);
		values.put("app_gatewayKeywords", module.gatewayKeywords == null ? "" : module.gatewayKeywords.toString());
		return values;

	}

	/**
	 * Reads by column name from the cursor's current row. This includes app_type and app_version,
	 * which buildInsertValues does not set, so the query must select those columns too.
	 */
	public ModuleVo transformModuleCursorToVo(Cursor cursor) {
		ModuleVo vo = new ModuleVo();
		vo.setId(cursor.getString(cursor.getColumnIndex("module_ID")));
		vo.setCode(cursor.getString(cursor.getColumnIndex("module_code")));
		vo.setName(cursor.getString(cursor.getColumnIndex("module_NAME")));
		vo.setIconUrl(cursor.getString(cursor.getColumnIndex("module_icon")));
		vo.setStatus(cursor.getString(cursor.getColumnIndex("module_status")));
		vo.setIsReceiveMsg(cursor.getString(cursor.getColumnIndex("isReceiveMsg")));
		vo.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));
		vo.setInstallUrl(cursor.getString(cursor.getColumnIndex("app_installUrl")));
		vo.setIsDefaultAttion(cursor.getString(cursor.getColumnIndex("app_DefaultAttion")));
		vo.setType(cursor.getString(cursor.getColumnIndex("app_type")));
		vo.setVersion(cursor.getString(cursor.getColumnIndex("app_version")));
		vo.setGatewayKeywords(cursor.getString(cursor.getColumnIndex("app_gatewayKeywords")));
		return vo;
	}

}
