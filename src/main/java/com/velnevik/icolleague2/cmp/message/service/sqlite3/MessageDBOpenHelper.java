/*
 * Opens each user's own message database through SQLCipher and hands table creation and upgrades
 * to ORMOpenHelper. It also holds the table names and a check for whether the current user's
 * database file exists.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MessageDBOpenHelper  extends SQLiteOpenHelper{

    public final static String MESSAGE_DB_NAME = "message";
    /**
     * Raising this number makes SQLCipher call onUpgrade with the old and new versions the next
     * time the database opens.
     */
    public final static int VERSION = 3;
    public static final String MESSAGE_TBL = "messagetbl";
    public static final String ATTACH_TBL = "attachtbl";
    public static final String CHAT_ROOM_TBL ="chatroomtbl";
    public static final String CHATMEMBER_TBL="chatmembertbl";
    public static final String MESSAGE_HISTORY_TBL ="message_history_tbl";

    /**
     * The file name joins the prefix, the user id and "chat.db": user id 42 gives
     * message42chat.db, so each user gets a separate database.
     */
    public MessageDBOpenHelper(Context context, String userId){
        super(context, MESSAGE_DB_NAME + userId+"chat.db", null, VERSION);
    }

    public MessageDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ORMOpenHelper.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passes every table name from TableOpenHelper along with both versions; ORMOpenHelper
        // decides how the tables change.
        ORMOpenHelper.upgradeTables(db,TableOpenHelper.getTableNames(),oldVersion,newVersion);
    }

    /**
     * 判断数据库是否存在
     */
    public static boolean isDatabaseExists(){
        // Returns false when no user id is cached or there is no Android context. Only the file's
        // presence is checked, not whether it opens.
        String userId = CacheUtil.getInstance().getUserId();
        Context context = ICContext.getInstance().getAndroidContext();
        boolean exists = false;
        if(!TextUtils.isEmpty(userId)&&context!=null){
            // same file name as the per-user constructor creates
            String userDb = MESSAGE_DB_NAME+userId+"chat.db";
            File databasePath = context.getDatabasePath(userDb);
            if(databasePath!=null){
                exists = databasePath.exists();
            }
        }
        return exists;
    }
}
