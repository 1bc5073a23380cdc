// Stand-in for net.sqlcipher.database.SQLiteOpenHelper (SQLCipher for Android; its native code can't load on the
// JVM). Opens, creates and upgrades the database through android.database.sqlite.SQLiteOpenHelper, which runs under
// Robolectric; the password of getReadableDatabase/getWritableDatabase is not used (the file is plain SQLite).
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.getAndroidDatabase() != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(mHelper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return wrap(mHelper.getReadableDatabase());
    }

    public synchronized void close() {
        mHelper.close();
    }
}
