// Stand-in for net.sqlcipher.database.SQLiteStatement (SQLCipher for Android; its native code can't load on the
// JVM). Hands on to android.database.sqlite.SQLiteStatement; failures come out as net.sqlcipher.SQLException.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement mStatement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public long executeInsert() throws SQLException {
        try {
            return mStatement.executeInsert();
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void close() {
        mStatement.close();
    }
}
