/*
 * Defines the app-store database schema and its lifecycle through the SQLCipher open helper. A new
 * file gets its four tables from createTable, and any version change drops and recreates them all.
 * The file name includes the current user id, so each user has a separate database.
 * ICAppStoreBaseDbUtil opens connections through this helper with a password and also calls
 * resetAllTable on it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.Context;

import com.velnevik.icolleague2.utils.CacheUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Application data table builder.
 * <p>Title: ICAppStoreDbHelper</p>
 * <p>
 */
public class ICAppStoreDbHelper extends SQLiteOpenHelper {

    public static final String APPSTORE_DB_NAME = "appstore";
    //db version used to check the db is right after upgrade to a new version
    public static final int VERSION = 3 ;

    public ICAppStoreDbHelper(Context context) {
        // For user id 42 the file is appstore42app.db. The id is read once, when this helper is
        // constructed.
        super(context, APPSTORE_DB_NAME + CacheUtil.getInstance().getUserId() + "app.db", null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        this.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        this.resetAllTable(sqLiteDatabase);
    }

    /**
     * All four statements share one try, so if one fails the ones after it are skipped and the
     * error is only printed. The if not exists clause leaves any existing table untouched.
     */
    private void createTable(SQLiteDatabase sqLiteDatabase) {
        try {
            // Each module is keyed by module_ID, so a second insert with the same id conflicts
            // with the first.
            sqLiteDatabase.execSQL(" create table if not exists moduletbl ( module_ID text primary key," +
                    "module_code text ," +
                    "module_NAME text ," +
                    "module_icon text ," +
                    "module_status text ," +
                    "isReceiveMsg text ," +
                    "app_code text ," +
                    "app_installUrl text ," +
                    "app_DefaultAttion text ," +
                    "app_type text ," +
                    "app_version text ," +
                    "app_gatewayKeywords text " +
                    " ) "
            );
            sqLiteDatabase.execSQL("create table if not exists apptype(" +
                    "name text primary key," +
                    "icon_url text," +
                    "remark text)");
            sqLiteDatabase.execSQL("create table if not exists messagetbl(" +
                    "message_id text primary key," +
                    "message_title text," +
                    "message_content text," +
                    "app_code text," +
                    "app_name text," +
                    "module_code text," +
                    "module_name text," +
                    "notice_count int," +
                    "is_visible int," +
                    "is_read int," +
                    "send_time long," +
                    "detail_id text)");
            // The composite key lets one app code appear once per type, for example as both type 1
            // and type 2.
            sqLiteDatabase.execSQL("create table if not exists appinfotbl(" +
                    "app_code text," +
                    "app_name text," +
                    "app_type_name text," +
                    "version_code int," +
                    "version_name text," +
                    "install_url text," +
                    "icon_url text," +
                    "module_ID text," +
                    "module_code text," +
                    "module_NAME text," +
                    "module_icon text," +
                    "size long," +
                    "publish_time text," +
                    "type int," +
                    "is_push int," +
                    "has_red_dot int," +
                    "latest_msg text," +
                    "is_concerned int," +
                    "gatewayKeywords text," +
                    "PRIMARY KEY(app_code,type))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An error stops the remaining drops and is only printed.
     */
    public void dropAllTable(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS appinfotbl");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS messagetbl");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS moduletbl");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS apptype");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resetAllTable(SQLiteDatabase sqLiteDatabase) {
        this.dropAllTable(sqLiteDatabase);
        this.createTable(sqLiteDatabase);
    }
}
