// Stand-in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android; its native code can't load on the JVM).
// Hands every call on to android.database.sqlite.SQLiteDatabase, which runs under Robolectric; the database is
// therefore not encrypted (the password given to the open calls is not used). Members: the ones the project calls.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CrossProcessCursorWrapper;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    /** Cursor factory of the open calls; the stand-in always makes its own cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs nothing. */
    public static void loadLibs(Context context) {
    }

    android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return mDb;
    }

    public void execSQL(String sql) throws SQLException {
        try {
            mDb.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            mDb.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(mDb.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) throws SQLException {
        try {
            return new SQLiteStatement(mDb.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void close() {
        mDb.close();
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CrossProcessCursorWrapper(cursor);
    }
}
