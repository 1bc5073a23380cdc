// Part of the net.sqlcipher stand-in (SQLCipher for Android; its native code can't load on the JVM):
// wraps a cursor of Android's SQLite as a net.sqlcipher.Cursor.
package net.sqlcipher;

import android.database.CursorWrapper;

public class CrossProcessCursorWrapper extends CursorWrapper implements Cursor {
    public CrossProcessCursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
