package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseDBUtil {
    /**
     * One helper is shared by all subclasses and bound to the user id present at init. Each
     * subclass keeps its own connection and counter.
     */
    protected static MessageDBOpenHelper helper;
    protected static ChatDBUtil chatInstance;
    protected static ChatMemberDBUtil memberInstance;
    protected static MessageDBUtil msgInstance;
    protected static AttachDBUtil attachInstance;

    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * The connection is closed only when the counter drops back to zero. The first open counts
     * twice (the while loop runs once), so it never does, and the connection that all subclasses
     * share stays open until reset(). A close error is ignored.
     */
    public synchronized void closeDatabase(String msg) {
        if (mOpenCounter.decrementAndGet() == 0) {
            try {
                mDatabase.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returning from finally discards any exception. On failure the caller gets the previously
     * held connection, which may be null or closed.
     */
    @SuppressWarnings("finally")
    public synchronized SQLiteDatabase getSQLiteDatabase(int openMode, String msg) {
        try {
            if (helper == null) {
                init();
            }
            // Any openMode other than OPEN_READONLY opens the database writable; callers pass 0
            // for writes.
            if (openMode == SQLiteDatabase.OPEN_READONLY) {
                while (mOpenCounter.incrementAndGet() == 1) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mDatabase = helper.getReadableDatabase(DataUtil.getDataBasePwd());
            } else {
                while (mOpenCounter.incrementAndGet() == 1) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                mDatabase = helper.getWritableDatabase(DataUtil.getDataBasePwd());
            }

        } catch (Exception e) {

        } finally {
            return mDatabase;
        }
    }

    public synchronized void init() {
        synchronized (BaseDBUtil.class) {
            if (helper == null) {
                helper = new MessageDBOpenHelper(ICContext.getInstance().getAndroidContext(),
                        CacheUtil.getInstance().getUserId());
            }
        }

    }

    /**
     * Closes and drops the helper and drops every cached singleton, so the next getInstance
     * rebuilds them for the current user.
     */
    public static void reset() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        chatInstance = null;
        memberInstance = null;
        msgInstance = null;
        attachInstance = null;
    }
}
