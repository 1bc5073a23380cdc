/*
 * Extends the download manager so each task, keyed by its id, is mirrored to one SQLite table and
 * can be found again after the app restarts. A listener attached to every added or resumed task
 * writes the task's fields at start, pause, cancel, completion and error, and addDownloadTask also
 * writes once right away. Lookups check the parent's live tasks, then an in-memory map, then the
 * table. resume sends a task known only from storage back through addDownloadTask so it gets the
 * same listener setup.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用商店apk下载管理：在DownloadManager之上把每个下载任务（按模块id）记入数据库，
 * 应用重新打开后仍能按id找回任务，从临时文件继续下载。
 */
public class AppStoreDownloadManager extends DownloadManager {
	private static AppStoreDownloadManager instance;

	private final DownloadDbHelper mDbHelper;
	/* 从数据库读出或加入过的任务，同一id始终是同一个对象 */
	private final Map<String, DownloadTask> mStoredTasks = new HashMap<>();

	/* 任务状态变化时写入数据库 */
	private final DownloadTaskListener mDbListener = new DownloadTaskListener() {
		@Override
		public void onPrepare(DownloadTask downloadTask) {
		}

		@Override
		public void onStart(DownloadTask downloadTask) {
			saveDownloadDBEntity(downloadTask);
		}

		@Override
		public void onDownloading(DownloadTask downloadTask) {
		}

		@Override
		public void onPause(DownloadTask downloadTask) {
			saveDownloadDBEntity(downloadTask);
		}

		@Override
		public void onCancel(DownloadTask downloadTask) {
			saveDownloadDBEntity(downloadTask);
		}

		@Override
		public void onCompleted(DownloadTask downloadTask) {
			saveDownloadDBEntity(downloadTask);
		}

		@Override
		public void onError(DownloadTask downloadTask, int errorCode) {
			saveDownloadDBEntity(downloadTask);
		}
	};

	private AppStoreDownloadManager(Context context) {
		super(context);
		// The helper gets the application context, and the database is opened only on the first
		// read or write.
		mDbHelper = new DownloadDbHelper(context.getApplicationContext());
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized AppStoreDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppStoreDownloadManager(context);
		}
		return instance;
	}

	/**
	 * 正在管理的任务，没有时取数据库中记录的任务；都没有时返回null
	 */
	@Override
	public synchronized DownloadTask getTaskById(String id) {
		DownloadTask task = super.getTaskById(id);
		// Example: after a restart the parent knows no tasks, so the first lookup for id X reads
		// the row and caches it, and the next lookup returns that same object from the map.
		if (task == null && id != null) {
			task = mStoredTasks.get(id);
			if (task == null) {
				task = queryDownloadDBEntity(id);
				if (task != null) {
					mStoredTasks.put(id, task);
				}
			}
		}
		return task;
	}

	@Override
	public synchronized void addDownloadTask(DownloadTask task) {
		if (task == null || task.getId() == null) {
			return;
		}
		// The task is put in the map before the parent sees it, and the DB listener is attached
		// before the parent can start it.
		mStoredTasks.put(task.getId(), task);
		task.addDownloadListener(mDbListener);
		super.addDownloadTask(task);
		// Saved right away so the row exists even before any listener event fires.
		saveDownloadDBEntity(task);
	}

	/**
	 * 继续下载：只记录在数据库中的任务（如应用重启前未下载完的）重新加入队列
	 */
	@Override
	public synchronized void resume(String id) {
		// A task known only from the map or the table is put back through addDownloadTask; an
		// unknown id does nothing.
		if (super.getTaskById(id) == null) {
			DownloadTask task = getTaskById(id);
			if (task != null) {
				addDownloadTask(task);
			}
			return;
		}
		DownloadTask task = super.getTaskById(id);
		task.addDownloadListener(mDbListener);
		super.resume(id);
		saveDownloadDBEntity(task);
	}

	@Override
	public void cancel(DownloadTask task) {
		super.cancel(task);
		// Tasks without an id are not written, because id is the table's primary key.
		if (task != null && task.getId() != null) {
			saveDownloadDBEntity(task);
		}
	}

	/**
	 * 删除任务的数据库记录（安装或打开后、临时文件已不存在时）
	 */
	public synchronized void deleteDownloadDBEntity(String id) {
		// Removed from the map first, so a later getTaskById reads the table again and, with the
		// row gone, gets null unless the parent still holds the task.
		mStoredTasks.remove(id);
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.delete(DownloadDbHelper.TABLE, "id=?", new String[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录时清空下载记录
	 */
	public synchronized void clearDb() {
		mStoredTasks.clear();
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.delete(DownloadDbHelper.TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CONFLICT_REPLACE on the id primary key keeps one row per task, so each save overwrites the
	 * previous snapshot.
	 */
	private synchronized void saveDownloadDBEntity(DownloadTask task) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", task.getId());
			values.put("url", task.getUrl());
			values.put("save_dir_path", task.getSaveDirPath());
			values.put("file_name", task.getFileName());
			values.put("ext", task.getExt());
			values.put("total_size", task.getToolSize());
			values.put("completed_size", task.getCompletedSize());
			values.put("status", task.getDownloadStatus());
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.insertWithOnConflict(DownloadDbHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds a task from the row's URL and stored fields, and returns null when no row matches
	 * or the read fails. Only getTaskById puts the result into the map.
	 */
	private DownloadTask queryDownloadDBEntity(String id) {
		DownloadTask task = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			cursor = db.query(DownloadDbHelper.TABLE, null, "id=?", new String[]{id}, null, null, null);
			if (cursor.moveToFirst()) {
				task = new DownloadTask(cursor.getString(cursor.getColumnIndex("url")));
				task.setId(id);
				task.setSaveDirPath(cursor.getString(cursor.getColumnIndex("save_dir_path")));
				task.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				task.setExt(cursor.getString(cursor.getColumnIndex("ext")));
				task.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
				task.setCompletedSize(cursor.getLong(cursor.getColumnIndex("completed_size")));
				task.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("status")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return task;
	}

	/**
	 * Owns the single table, whose id primary key is what the replace and delete calls rely on.
	 */
	private static class DownloadDbHelper extends SQLiteOpenHelper {
		static final String TABLE = "downloadtbl";
		private static final String DB_NAME = "appstoredownload.db";
		private static final int VERSION = 1;

		DownloadDbHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists " + TABLE + " (id text primary key, url text, save_dir_path text, "
					+ "file_name text, ext text, total_size integer, completed_size integer, status integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table, so every saved task is lost when VERSION is raised.
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}
}
