/*
 * Stores and reads attachment rows in the encrypted attachtbl table. Each method borrows the
 * connection shared through BaseDBUtil and converts between rows and objects with AttachFactory.
 * Each method also releases the connection with closeDatabase in a finally block, so every open is
 * matched by a close. Failures are printed and turned into a sentinel result instead of being
 * thrown.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;

import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AttachDBUtil extends BaseDBUtil {
    private AttachDBUtil() {
    }

    /**
     * Creates the single instance on first use and calls init so the shared helper exists for the
     * current user; after BaseDBUtil.reset clears the field, the next call builds a fresh one.
     */
    public synchronized static AttachDBUtil getInstance() {
        if (attachInstance == null) {
            attachInstance = new AttachDBUtil();
            attachInstance.init();
        }
        return attachInstance;
    }

    /**
     * Returns the new row id, or -1 when opening the database or the insert fails.
     */
    public long addAttach(AttachEntity attachEntity) {
        long result = -1;
        ContentValues contentValues = AttachFactory.getInstance().buildContentValues(attachEntity);
        try {
            SQLiteDatabase mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "addAttach");
            result = mDatabase.insert("attachtbl", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("addAttach");
        }

        return result;
    }


    /**
     * Replaces a temporary attach_id with the final one; returns the number of rows changed (0
     * when no row had tmpAttachId) or -1 on failure.
     */
    public int updateAttach(String tmpAttachId,String attachId){
        int result=-1;
        SQLiteDatabase mDatabase = null;
        try {
            mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateAttach");
            ContentValues values = new ContentValues();
            values.put("attach_id", attachId);
            result = mDatabase.update("attachtbl", values, "attach_id=?",
                    new String[] {tmpAttachId });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateAttach");
        }
        return result;
    }

    public  AttachUiVo queryAttachById(String attachId) {
        SQLiteDatabase mDatabase = null;
        AttachUiVo attachUiVo = new AttachUiVo();
        try {
            mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryAttachById");
            Cursor cursor = null;
            cursor = mDatabase.query("attachtbl", null, "attach_id=?", new String[] {
                    attachId }, null, null, null);
            // With no match the empty AttachUiVo created above is returned; with several matches
            // each row overwrites the previous result, so the last row read wins.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    attachUiVo = AttachFactory.getInstance().bulidAttachUiVo(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryAttachById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attachUiVo;
    }
}
