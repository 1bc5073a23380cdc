// Stand-in for net.sqlcipher.Cursor (SQLCipher for Android; its native code can't load on the JVM).
// A cursor over the plain Android SQLite database that the stand-in SQLiteDatabase hands on to.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
