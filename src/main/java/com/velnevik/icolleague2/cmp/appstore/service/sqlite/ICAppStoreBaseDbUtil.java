/*
 * Shares one encrypted database connection among callers by counting opens. Each getSQLiteDatabase
 * call must be paired with closeDatabase, and the connection is closed only when the count returns
 * to zero. The helper is created lazily from the application context and is created again after
 * destroy.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 应用商店数据操作基类
 */
public class ICAppStoreBaseDbUtil {

    private ICAppStoreDbHelper mICDbHelper;
    /**
     * Counts getSQLiteDatabase calls not yet matched by a close. Two opens followed by one close
     * leave 1 and keep the connection open; the second close brings it to 0 and closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    protected synchronized  void init() {
        if (mICDbHelper == null) {
            mICDbHelper = new ICAppStoreDbHelper(ICContext.getInstance().getAndroidContext());
        }
    }

    public void resetAllTables() {
        if (mICDbHelper == null) {
            init();
        }
        // Flag 0 asks for a writable connection, and the finally block balances the open even if
        // the reset fails.
        SQLiteDatabase db = getSQLiteDatabase(0);
        try {
            this.mICDbHelper.resetAllTable(db);
        } finally {
            closeDatabase();
        }
    }

    public void destroy() {
        this.mICDbHelper = null;
    }

    /**
     * Flag 1 gives a readable connection and any other value a writable one. Failures are printed
     * and swallowed, so the returned reference may be the one stored earlier, or null.
     */
    public synchronized SQLiteDatabase getSQLiteDatabase(int flag) {
        try {
            if (mICDbHelper == null) {
                init();
            }
            //1 to read 其他 to write

            if (flag == 1) {
                if (mOpenCounter.incrementAndGet() == 1) {
                    // Opening new database
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mDatabase = mICDbHelper.getReadableDatabase(DataUtil.getDataBasePwd());
            } else {
                if (mOpenCounter.incrementAndGet() == 1) {
                    // Opening new database
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mDatabase = mICDbHelper.getWritableDatabase(DataUtil.getDataBasePwd());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            try {
                mDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
