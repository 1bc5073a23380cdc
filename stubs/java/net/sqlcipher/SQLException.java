// Stand-in for net.sqlcipher.SQLException (SQLCipher for Android; its native code can't load on the JVM).
// Thrown by the stand-in database classes where Android's SQLite throws android.database.SQLException.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
