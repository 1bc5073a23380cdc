/*
 * Checks LockCache's try counter, which starts at 3 and is kept separately for each user id, and
 * the reset that restores it and empties the password. It also checks the background timestamp,
 * which clears to 0, and the lock delay, which is read in minutes from app data. CacheUtil is
 * initialised first because the delay is read through it.
 */
package com.velnevik.ui.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lock screen's state: tries left per user, the lock password, and the background timer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // as ICApplicationController.initCache does at start
        CacheUtil.getInstance().init(context);
    }

    @Test
    public void triesCountDownPerUserAndResetRestoresThem() {
        assertEquals(3, LockCache.getLockCount(context, "u1"));
        LockCache.savePassword(context, "u1", "1397");
        LockCache.saveLockCount(context, 1, "u1");
        assertEquals(1, LockCache.getLockCount(context, "u1"));
        // Lowering u1 to 1 leaves u2 at the default.
        assertEquals(3, LockCache.getLockCount(context, "u2"));
        LockCache.resetPassWord(context, "u1");
        assertEquals(3, LockCache.getLockCount(context, "u1"));
        assertEquals("", LockCache.getPassword(context, "u1"));
    }

    @Test
    public void backgroundTimeAndLockDelay() {
        long before = System.currentTimeMillis();
        LockCache.saveOnBackgroundTime(context);
        long saved = LockCache.getOnBackgroundTime(context);
        // The stamp lies between the clock readings before and after the save, so it is the
        // current time in milliseconds.
        assertTrue(saved >= before && saved <= System.currentTimeMillis());
        LockCache.clearOnBackgroundTime(context);
        assertEquals(0L, LockCache.getOnBackgroundTime(context));

        assertEquals(2 * 60 * 1000L, LockCache.getOpenPatternTime(context));
        CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-time", "5");
        // The stored text counts minutes: "5" gives 5*60*1000 = 300000 ms, against the 120000 ms
        // default.
        assertEquals(5 * 60 * 1000L, LockCache.getOpenPatternTime(context));
    }
}
