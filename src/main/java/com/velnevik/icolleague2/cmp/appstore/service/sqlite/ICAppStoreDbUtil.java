/*
 * Stores and reads the app store's local data (app info, modules, app types and push messages) in
 * a SQLCipher database through one shared instance. Every public method gets a database handle
 * from the base class, does its work, and closes the database again in a finally block, so no
 * handle is kept between calls. Failures are caught and printed, and the caller gets a default:
 * -1, null, zero or an empty list. Methods that delete rows, or that change read state or red-dot
 * state, notify AppStoreDBObserver with the table name, but only when at least one row changed.
 * insertAppStoreInfos replaces the whole app catalogue, and the single-row methods then adjust it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class ICAppStoreDbUtil extends ICAppStoreBaseDbUtil {

	
	/**
	 * Single shared instance, created lazily by getInstance and cleared by destroy.
	 */
	private static ICAppStoreDbUtil mInstance;

	private ICAppStoreDbUtil() {
	}

	/**
	 * Synchronized, so concurrent first calls build and init only one instance. init runs once per
	 * instance, right after construction.
	 */
	public synchronized static ICAppStoreDbUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ICAppStoreDbUtil();
			mInstance.init();
		}
		return mInstance;
	}

	@Override
	public void destroy() {
		// Clearing the field after the base teardown means the next getInstance builds a new
		// instance and runs init again, instead of returning the destroyed one.
		super.destroy();
		mInstance = null;
	}

	
	/**
	 * Upserts one app keyed by app_code. The return value means different things on each path: the
	 * number of rows updated when the code exists, or the new row id (or -1) when it is inserted.
	 * Nothing is notified here.
	 */
	public long addAppInfo(AppBean info) {

		ContentValues values = AppInfoFactory.getInstance()
				.buildAddAppInfoValues(info);

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);

			// 判断资源是否已经存在
			Cursor cursor = mDatabase.query("appinfotbl", null,
					"app_code=?", new String[] { info.appCode },
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				id = mDatabase.update("appinfotbl", values,
						"app_code=?",
						new String[] { info.appCode });
			} else {
				id = mDatabase.insert("appinfotbl", null, values);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return id;
	}


	/**
	 * Deletes every row with this app code and returns how many were removed. It returns -1 on
	 * error, and 0 when no row matched.
	 */
	public long deleteApp(String appCode) {
		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.delete("appinfotbl", "app_code=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		// Notification runs after the database is closed, so observers that read the table do not
		// collide with this call's handle.
		if (id > 0) {
			AppStoreDBObserver.getInstance().notifyObserver(
					"appinfotbl");
		}
		return id;
	}

	/**
	 * Returns every app marked is_concerned=1, with no ordering. The list is empty on error.
	 */
	public List<AppInfoVo> queryAllAttentionApps() {
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("appinfotbl", null,
					"is_concerned=1", null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(cursor);
				appList.add(vo);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return appList;
	}


	/**
	 * Looks up at most one app (limit "1") and converts it with the by-time transform rather than
	 * the plain one. Returns null when no row matches or on error.
	 */
	public AppInfoVo queryAppInfoByCode(String appCode) {
		AppInfoVo vo = null;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("appinfotbl", null,
					"app_code=?", new String[] { appCode }, null,
					null, null, "1");
			if (cursor.moveToNext()) {
				vo = AppInfoFactory.getInstance()
						.transformAppInfoByTimeCursorToVo(cursor);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return vo;
	}

	/**
	 * Returns one row per followed app that has at least one message: the inner join drops apps
	 * with no messages, and the outer group by collapses each app's messages to a single row.
	 */
	public List<AppInfoVo> queryPushEnableAndHasMsgApps() {
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			String sql = "select * from (SELECT * FROM appinfotbl INNER JOIN messagetbl ON appinfotbl.app_code = messagetbl.app_code WHERE appinfotbl.is_concerned = 1 ORDER BY messagetbl.send_time ) ss group by ss.app_code";
			Cursor cursor = mDatabase.rawQuery(sql,new String[]{});
			while (cursor.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance()
						.transformAppInfoCursorToVo(cursor);
				appList.add(vo);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return appList;
	}
	/**
	 * Apps that are both push-enabled and followed. Like queryAppInfoByCode, these rows are built
	 * with the by-time transform.
	 */
	public List<AppInfoVo> queryPushEnableApps() {
		List<AppInfoVo> appList = new ArrayList<AppInfoVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("appinfotbl", null,
					"is_push=1 and appinfotbl.is_concerned=1", null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				AppInfoVo vo = AppInfoFactory.getInstance().transformAppInfoByTimeCursorToVo(cursor);
				appList.add(vo);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return appList;
	}


	/**
	 * Enabled modules (module_status=1), minus those whose app code is on the cached hidden list.
	 * The cache is read again for every row.
	 */
	public List<ModuleVo> queryAllConcernedModules() {
		List<ModuleVo> appList = new ArrayList<ModuleVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("moduletbl", null,
					"module_status=1",null,null,null,null,
					null);
			while (cursor.moveToNext()) {
				ModuleVo vo = AppModuleFactory.getInstance()
						.transformModuleCursorToVo(cursor);
				// Skips a module when its app code is a whole ";"-terminated entry of the cached
				// hidden-app string. For example, "crm;oa;" hides the codes crm and oa.
				if((";"+CacheUtil.getInstance().getAppData("ic-appstore-hidden-app")).lastIndexOf(";"+vo.getAppCode()+";")==-1){
					appList.add(vo);
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return appList;
	}

	/**
	 * Sets module_status to 1 or 0 only when the module id exists. A missing module returns -1,
	 * not 0, and no observer is notified.
	 */
	public long updateModuleStauts(String moduleId, boolean flag) {

		ContentValues values = new ContentValues();
		values.put("module_status", (flag ? 1 : 0));

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			Cursor cursor = mDatabase.query("moduletbl", null,
					"module_ID=?", new String[] { moduleId },
					null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				id = mDatabase.update("moduletbl", values,
						"module_ID=?",
						new String[] { moduleId });
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return id;
	}
	
	/**
	 * Updates isReceiveMsg without checking first, so an unknown id returns 0 rows rather than -1.
	 */
	public long updateModuleIsReceiveMsg(String moduleId, boolean flag) {

		ContentValues values = new ContentValues();
		values.put("isReceiveMsg", (flag ? 1 : 0));

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.update("moduletbl", values,
					"module_ID=?",
					new String[] { moduleId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return id;
	}

	/**
	 * The loop keeps overwriting vo, so with several rows sharing a module code the last one read
	 * is returned. With none, it returns null.
	 */
	public ModuleVo queryAppModuleByCode(String moduleCode) {
		ModuleVo vo = null;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("moduletbl", null,
					"module_code=?",
					new String[] { moduleCode }, null, null, null, null);
			while (cursor.moveToNext()) {
				vo = AppModuleFactory.getInstance()
						.transformModuleCursorToVo(cursor);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return vo;
	}

	/**
	 * Stores a message, points its app's latest_msg at it and turns on that app's red dot, then
	 * counts unread messages. The three steps are separate statements with no transaction around
	 * them.
	 */
	public int addAppNoticeMessage(AppMsgVo vo) {
		ContentValues values = AppMsgFactory.getInstance().buildAddValues(vo);
		int unReadNum=0;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			mDatabase.insert("messagetbl", null, values);
			ContentValues appInfo=new ContentValues();
			appInfo.put("latest_msg",vo.getMessageId());
			appInfo.put("has_red_dot",1);
			mDatabase.update("appinfotbl", appInfo,
					"app_code=?",
					new String[] { vo.getAppCode()});
			// The count covers is_read=0 across every app, not just vo's app, so the returned
			// number is the total unread count. It stays 0 if any step throws.
			Cursor cursor=mDatabase.query("messagetbl", null,
					"is_read=0",null,null,null,null,
					null);
			if(cursor!=null){
				unReadNum=cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return unReadNum;
	}

	/**
	 * Messages of one app, newest first by send_time.
	 */
	public List<AppMsgVo> queryAppMsgByAppCode(String appCode) {
		List<AppMsgVo> msgs = new ArrayList<AppMsgVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("messagetbl", null,
					"app_code = ? ", new String[] { appCode },
					null, null, "send_time desc", null);
			while (cursor.moveToNext()) {
				AppMsgVo vo = AppMsgFactory.getInstance()
						.transformAppMsgCursorToVo(cursor);
				msgs.add(vo);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return msgs;
	}

	/**
	 * Returns the first row with this message id, or null.
	 */
	public AppMsgVo queryMessageByMessageId(String msgID) {
		AppMsgVo vo=null;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("messagetbl", null,
					"message_id=?",new String[]{msgID}, null, null, null, null);
			if (cursor.moveToNext()) {
				vo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return vo;
	}
	/**
	 * Every stored message from all apps, newest first.
	 */
	public List<AppMsgVo> queryAllAppMsg() {
		List<AppMsgVo> msgs = new ArrayList<AppMsgVo>();
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(1);
			Cursor cursor = mDatabase.query("messagetbl", null,
					null, null,
					null, null, "send_time desc", null);
			while (cursor.moveToNext()) {
				AppMsgVo vo = AppMsgFactory.getInstance()
						.transformAppMsgCursorToVo(cursor);
				msgs.add(vo);
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return msgs;
	}

	/**
	 * Removes one message by id and returns the number of rows deleted.
	 */
	public long deleteAppMsg(String messageId) {
		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.delete("messagetbl", "message_id=?",
					new String[] { messageId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance()
					.notifyObserver("messagetbl");
		}
		return id;
	}

	/**
	 * Passing a null where-clause deletes every row in messagetbl, and the returned count is the
	 * number of messages removed.
	 */
	public long deleteAllMsg( ) {
		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.delete("messagetbl",null, null	);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance()
					.notifyObserver("messagetbl");
		}
		return id;
	}

	/**
	 * Clears all messages of one app. Observers are notified only if something was actually
	 * removed.
	 */
	public long deleteAppAllMsgByAppCode(String appCode) {
		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.delete("messagetbl", "app_code=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance()
					.notifyObserver("messagetbl");
		}
		return id;
	}

	/**
	 * Sets is_read to 1 or 0 for one message id. The returned row count gates the notification.
	 */
	public long updateAppMsgReadStatus(String msgId, boolean flag) {

		ContentValues values = new ContentValues();
		values.put("is_read", (flag ? 1 : 0));

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.update("messagetbl", values,
					"message_id=?", new String[] { msgId });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance().notifyObserver(
					"messagetbl");
		}
		return id;
	}

	/**
	 * Updates every message, including ones already read, so the count equals the table size
	 * rather than the number newly marked.
	 */
	public long updateAllAppMsgRead() {

		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.update("messagetbl", values, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance().notifyObserver(
					"messagetbl");
		}
		return id;
	}

	/**
	 * Sets or clears has_red_dot for one app and notifies appinfotbl observers when a row matched.
	 */
	public long updateAppRedDotStatus(String appCode, boolean flag) {

		ContentValues values = new ContentValues();
		values.put("has_red_dot", (flag ? 1 : 0));

		long id = -1;
		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);
			id = mDatabase.update("appinfotbl", values,
					"app_code=?", new String[] { appCode });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		if (id > 0) {
			AppStoreDBObserver.getInstance().notifyObserver(
					"appinfotbl");
		}
		return id;
	}


	/**
	 * Replaces the app type, module and app tables with the given lists. It is synchronized so two
	 * refreshes cannot interleave their deletes and inserts. It returns 0 whether or not anything
	 * was written.
	 */
	public synchronized long insertAppStoreInfos(
			List<AllAppListBean.CategoryListEntity> appTypeInfos,
			List<ModuleBean> modules,
			List<AppBean> mInfos) {

		try {
			SQLiteDatabase mDatabase = getSQLiteDatabase(0);

			String sqlType = "insert into apptype ( name , icon_url,remark) values(?,?,?)";
			String sqlModule = "insert into moduletbl ( module_ID , module_code,module_NAME , module_icon,isReceiveMsg , module_status,app_code , app_installUrl,app_DefaultAttion , app_type,app_version,app_gatewayKeywords) values(?,?,?,?,?,?,?,?,?,?,?,?)";
			String sqlAppInfo = "insert into appinfotbl ( app_code , app_name , app_type_name , version_code , version_name , install_url,icon_url , size,publish_time , module_ID,module_code , module_icon,module_NAME , type,is_push , is_concerned,gatewayKeywords) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// The three tables are cleared before any batch and outside any transaction. A null or
			// empty list therefore leaves its table empty, and a failed batch does not bring back
			// the old rows.
			mDatabase.execSQL("delete from moduletbl");
			mDatabase.execSQL("delete from appinfotbl");
			mDatabase.execSQL("delete from apptype");

			if (appTypeInfos!=null&&appTypeInfos.size() > 0) {
				SQLiteStatement statType = null;
				try {
					statType = mDatabase.compileStatement(sqlType);
					// Each table gets its own transaction. A SQLException in the loop skips
					// setTransactionSuccessful, so endTransaction rolls back only that table's
					// inserts, and the other tables can still be filled.
					mDatabase.beginTransaction();
					for (int i = 0; i < appTypeInfos.size(); i++) {
						AllAppListBean.CategoryListEntity info = appTypeInfos.get(i);
						statType.bindString(1, info.name == null ? "" : info.name);
						statType.bindString(2, info.icoUrl == null ? "" : info.icoUrl);
						statType.bindString(3, info.remark == null ? "" : info.remark);
						statType.executeInsert();
					}
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// The inTransaction check lets this finally run both after a normal loop and
					// after an exception thrown before or during beginTransaction.
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
					if (statType != null) {
						statType.close();
					}
				}
			}

			// Binds all twelve module columns as strings. Null fields become "", appType is turned
			// into text by concatenation, and gatewayKeywords is stored through toString.
			if (modules != null&&modules.size() > 0) {
				SQLiteStatement stat = null;
				try {
					stat = mDatabase.compileStatement(sqlModule);
					mDatabase.beginTransaction();
					for (int i = 0; i < modules.size(); i++) {
						ModuleBean module = modules.get(i);
						stat.bindString(1, module.id == null ? "" : module.id);
						stat.bindString(2, module.code == null ? "" : module.code);
						stat.bindString(3, module.name == null ? "" : module.name);
						stat.bindString(4, module.ico == null ? "" : module.ico);
						stat.bindString(5, module.isReceiveMsg == null ? "" : module.isReceiveMsg);
						stat.bindString(6, module.status == null ? "" : module.status);
						stat.bindString(7, module.appCode == null ? "" : module.appCode);
						stat.bindString(8, module.installUrl == null ? "" : module.installUrl);
						stat.bindString(9, module.isDefaultAttion == null ? "" : module.isDefaultAttion);
						stat.bindString(10, module.appType + "");
						stat.bindString(11, module.version == null ? "" : module.version);
						stat.bindString(12, module.gatewayKeywords==null?"":module.gatewayKeywords.toString());
						stat.executeInsert();
					}
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
					if (stat != null) {
						stat.close();
					}
				}
			}

			// App rows are written with version_code fixed to "1" and is_concerned fixed to 1, so
			// every imported app starts as followed. is_push comes from isReceiveMsg as 1 or 0.
			if (mInfos != null&&mInfos.size() > 0) {
				SQLiteStatement statAppInfo = null;
				try {
					statAppInfo = mDatabase.compileStatement(sqlAppInfo);
					mDatabase.beginTransaction();
					for (int i = 0; i < mInfos.size(); i++) {
						AppBean info = mInfos.get(i);
						statAppInfo.bindString(1, info.appCode == null ? "" : info.appCode);
						statAppInfo.bindString(2, info.name == null ? "" : info.name);
						statAppInfo.bindString(3, info.appTypeName == null ? "" : info.appTypeName);
						statAppInfo.bindString(4, "1");
						statAppInfo.bindString(5, info.version == null ? "" : info.version);
						statAppInfo.bindString(6, info.installUrl == null ? "" : info.installUrl);
						statAppInfo.bindString(7, info.icoUrl == null ? "" : info.icoUrl);
						statAppInfo.bindLong(8, info.size);
						statAppInfo.bindString(9, info.publishTime == null ? "" : info.publishTime);
						statAppInfo.bindString(10, info.moduleId == null ? "" : info.moduleId);
						statAppInfo.bindString(11, info.moduleCode == null ? "" : info.moduleCode);
						statAppInfo.bindString(12, info.moduleIco == null ? "" : info.moduleIco);
						statAppInfo.bindString(13, info.moduleName == null ? "" : info.moduleName);
						statAppInfo.bindLong(14, info.appType);
						statAppInfo.bindLong(15, info.isReceiveMsg ? 1 : 0);
						statAppInfo.bindLong(16, 1);
						statAppInfo.bindString(17, info.gatewayKeywords==null?"":info.gatewayKeywords.toString());
						statAppInfo.executeInsert();
					}
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
					if (statAppInfo != null) {
						statAppInfo.close();
					}
				}
			}
		} catch (Exception e) {
			// Only SQLException is caught per batch. Any other exception ends the open transaction
			// in that batch's finally, skips the remaining batches, and lands here.
			e.printStackTrace();
		} finally {
			closeDatabase();
		}

		return 0;
	}
}
