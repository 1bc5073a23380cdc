/*
 * Creates, drops, resets and migrates the message-store tables on an SQLCipher database, using the
 * SQL text held in TableOpenHelper. resetAllTables runs the drop statements and then the create
 * statements. upgradeTables renames each named table to a temp_ name, rebuilds the schema through
 * createTables, copies back the columns the old table had (listed by getColumnNames), and drops
 * the temp copies, all inside one transaction. Errors here are printed or logged and are not
 * rethrown to the caller.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.util.Log;

import com.velnevik.icolleague2.utils.log.LogUtil;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public  class ORMOpenHelper {


    /**
     * 创建表
     *
     * @param db
     */
    public static void createTables(SQLiteDatabase db) {


        try {
            // Each statement uses create table if not exists, so a table already present keeps its
            // old schema and rows. All five share one try, so a failing statement skips the rest.
            db.execSQL(TableOpenHelper.MESSAGE_TBL_SQL);
            db.execSQL(TableOpenHelper.ATTACH_TBL_SQL);
            db.execSQL(TableOpenHelper.CHATROOM_TBL_SQL);
            db.execSQL(TableOpenHelper.CHATMEMBER_TBL_SQL);
            db.execSQL(TableOpenHelper.MESSAGE_HISTORY_TBL_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除所有表
     *
     * @param db
     */
    public static void deleteAllTables(SQLiteDatabase db) {

        try {
            // A missing table is skipped by IF EXISTS. An exception stops the remaining drops
            // without reaching the caller.
            db.execSQL( TableOpenHelper.MESSAGE_TBL_SQL_DROP);
            db.execSQL(TableOpenHelper.ATTACH_TBL_SQL_DROP);
            db.execSQL(TableOpenHelper.CHATROOM_TBL_SQL_DROP);
            db.execSQL(TableOpenHelper.CHATMEMBER_TBL_SQL_DROP);
            db.execSQL(TableOpenHelper.MESSAGE_HISTORY_TBL_SQL_DROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置所有表
     *
     * @param db
     */
    public static void resetAllTables(SQLiteDatabase db) {
        // Dropping first means every row in the five tables is lost before the empty schema is
        // recreated.
        deleteAllTables(db);
        createTables(db);
    }

    /**
     * 升级数据表（重命名旧表备份数据，创建新表，还原数据，删除旧表）
     *
     * @param db         SQLiteDatabase
     * @param tableNames 表名称集合
     * @param newVersion 数据库版本
     */
    public static void upgradeTables(SQLiteDatabase db, String[] tableNames, int oldVersion, int newVersion) {
        try {
            // An exception at any step skips setTransactionSuccessful, so endTransaction rolls
            // back every rename, copy and drop done so far.
            db.beginTransaction();
            // 备份旧表
            for (String tableName : tableNames) {
                // For messagetbl this gives ALTER TABLE messagetbl RENAME TO temp_messagetbl,
                // which frees the name so that createTables builds the new schema under it.
                String alterSql = "ALTER TABLE " + tableName + " RENAME TO " + "temp_" + tableName;
                db.execSQL(alterSql);
            }
            // 创建新表
            createTables(db);
            // 还原数据
            for (String tableName : tableNames) {
                String tempTableName = "temp_" + tableName;
                // The column list comes from the old table, so only columns it had are copied. For
                // example, an old table with chat_id and content, copied into a new one that adds
                // total_count, leaves total_count NULL in each copied row.
                String columnNames = getColumnNames(db, tempTableName);
                String insertSql = "INSERT INTO " + tableName + " (" + columnNames + ") "
                        + " SELECT " + columnNames + " FROM " + tempTableName;
                db.execSQL(insertSql);
            }
            // 删除旧表
            for (String tableName : tableNames) {
                String tempTableName = "temp_" + tableName;
                String deleteSql = "DROP TABLE IF EXISTS " + tempTableName;
                db.execSQL(deleteSql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().errorLog(ORMOpenHelper.class.getSimpleName() + " create database error " + Log.getStackTraceString(e.fillInStackTrace()));
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取表各列名称，多列之间用逗号分隔
     *
     * @param db        SQLiteDatabase
     * @param tableName 表名称
     * @return 各列名称
     */
    public static String getColumnNames(SQLiteDatabase db, String tableName) {
        StringBuffer sb = null;
        Cursor cursor = null;
        try {
            sb = new StringBuffer();
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != cursor) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return null;
                }
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String columnName = cursor.getString(columnIndex);
                    // Columns chat_id and last_operate_time build chat_id,last_operate_time, after
                    // the trailing comma is removed before returning.
                    sb.append(columnName + ",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // 去掉末尾多余的逗号
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

}
