/*
 * Tests the gesture lock that appears when the app comes back from the background, run on
 * Robolectric against the stub backend's Store. setUp logs in buyer01 and saves a gesture of
 * points 0,1,2,5,8 for that user. awayAndBack stops a reading screen while the launcher is the top
 * task, then resumes it with the app on top again. verifyScreen takes the intent that return
 * started, checks its action and opens it. The tests then draw gestures and check the tries left,
 * the login screen, the cached session and the stub server's logs.
 */
package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.main.StartScreens.drainStarted;
import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** The lock on return from the background: verify (with the session refresh), three failures, forgot, and its timer. */
@RunWith(RobolectricTestRunner.class)
public class LockVerifyActivityTest {

    private Application app;
    /**
     * Id of the logged-in user, read from CacheUtil after login; every LockCache entry in these
     * tests is keyed by it.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // Puts the app's own package on top, the foreground state each test starts from;
        // awayAndBack switches it to the launcher and back.
        StartScreens.topTask(app.getPackageName());
        // Logs in and drops the activities the login started, so nextStarted later sees only what
        // the lock starts.
        StartScreens.loggedIn("buyer01", "Buyer@123");
        userId = CacheUtil.getInstance().getUserId();
        // A gesture set up as the lock set-up screen leaves it.
        LockCache.saveLockUserId(userId, app);
        // Type "0" is the drawn-gesture lock; the points are saved as a digit string, so drawing
        // 0,1,2,5,8 matches "01258".
        LockCache.setLockPwdType(app, "0");
        LockCache.savePassword(app, userId, "01258");
        LockCache.saveOpenPattern(app, userId, true);
    }

    /** A screen of the app goes to the background (home key) and comes back a little later. */
    private ActivityController<BaseReadTxtActivity> awayAndBack() throws InterruptedException {
        // Any app screen will do; the read screen gets a title and an HTML body as extras so it
        // can set up.
        Intent read = new Intent(app, BaseReadTxtActivity.class).putExtra("name", "通知").putExtra("content", "<p>正文</p>");
        ActivityController<BaseReadTxtActivity> screen = Robolectric.buildActivity(BaseReadTxtActivity.class, read).setup();
        // With the launcher reported on top while the screen stops, the stop looks like the app
        // leaving for the home screen, not like a move to another of its own screens.
        StartScreens.topTask("com.android.launcher3");
        screen.pause().stop();
        // 20 ms of wall clock passes while away: more than a zero-minute delay, far less than the
        // 2-minute default.
        Thread.sleep(20);
        StartScreens.topTask(app.getPackageName());
        // The return follows Android's order of restart, start, resume, with the app on top again.
        screen.restart().start().resume();
        return screen;
    }

    /** The lock delay of pin.xml's launch-open-pin ("0min": lock at once), in minutes. */
    private static void lockAfterMinutes(int minutes) {
        // The minutes are stored as their decimal string, so 0 becomes "0".
        CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-time", String.valueOf(minutes));
    }

    private Activity verifyScreen() throws Exception {
        // nextStarted consumes the intent, so each call takes exactly one started activity.
        Intent next = nextStarted();
        assertNotNull("the lock asks for the gesture", next);
        assertEquals(app.getPackageName() + ".action.LOCK_VERIFY_ACTION", next.getAction());
        Activity verify = TestSupport.start(next);
        // Runs the work the verify screen posted to the main looper while it set up, before the
        // test draws on it.
        shadowOf(Looper.getMainLooper()).idle();
        return verify;
    }

    @Test
    public void returnAfterTheLockDelayAsksForTheGestureAndRefreshesTheSession() throws Exception {
        // The session and the log count are taken before the lock, so the waits below can see each
        // of them change.
        String session = CacheUtil.getInstance().getSession();
        long unlockLogs = unlockLogs();
        lockAfterMinutes(0);
        ActivityController<BaseReadTxtActivity> screen = awayAndBack();
        Activity verify = verifyScreen();
        // Points 0,1,2 run along the top row and 5,8 down the right column, which is the saved
        // "01258".
        StartScreens.drawPattern(verify.findViewById(R.id.setting_check_pin_plv_pattern_lock), 0, 1, 2, 5, 8);

        assertTrue(verify.isFinishing());
        // The screen under the lock keeps running; the unlock returns to it.
        assertFalse(screen.get().isFinishing());
        assertNull("the screen below stays, no new main screen", nextStarted());
        // The unlock refreshed the portal session by sso/auth: the app now holds a new one the backend knows.
        TestSupport.waitUntil(() -> !session.equals(CacheUtil.getInstance().getSession()), 30);
        assertEquals("buyer01", Store.get().tokens.get(CacheUtil.getInstance().getSession()));
        // The unlock is logged as an action (launchPINAction) and the action log is uploaded.
        TestSupport.waitUntil(() -> unlockLogs() > unlockLogs, 30);
    }

    private static long unlockLogs() {
        // The count runs while the list's monitor is held, so nothing is added to the list in the
        // middle of the stream.
        synchronized (Store.get().logs) {
            // Counts the uploaded logs whose data, taken as text, carries funCode 10010102, the
            // code the unlock action is logged with.
            return Store.get().logs.stream().filter(o -> String.valueOf(o.get("data")).contains("\"funCode\":\"10010102\"")).count();
        }
    }

    @Test
    public void returnWithinTheLockDelayDoesNotLock() throws Exception {
        // The default delay is 2 minutes.
        awayAndBack();
        // Nothing is started: 20 ms away is far below the 2-minute default, and this test sets no
        // delay.
        assertNull(nextStarted());
    }

    @Test
    public void threeWrongGesturesLogOutToTheLoginScreen() throws Exception {
        lockAfterMinutes(0);
        awayAndBack();
        Activity verify = verifyScreen();
        View lock = verify.findViewById(R.id.setting_check_pin_plv_pattern_lock);
        TextView prompt = verify.findViewById(R.id.setting_check_pin_tv_prompt);
        String chances = verify.getString(R.string.init_label_ic_chance_count);

        // 6,7,8,5 gives "6785", not the saved "01258"; each wrong gesture uses up one of three
        // tries.
        StartScreens.drawPattern(lock, 6, 7, 8, 5);
        assertEquals(String.format(chances, 2), prompt.getText().toString());
        // The remaining count is saved in LockCache, not only shown; the next test relies on this.
        assertEquals(2, LockCache.getLockCount(app, userId));
        StartScreens.drawPattern(lock, 6, 7, 8, 5);
        assertEquals(String.format(chances, 1), prompt.getText().toString());
        StartScreens.drawPattern(lock, 6, 7, 8, 5);

        assertNotNull(StartScreens.startedTo(LoginActivity.class));
        assertTrue(verify.isFinishing());
        assertFalse(CacheUtil.getInstance().isLogin());
        // The saved gesture is emptied as part of the logout.
        assertFalse(LockCache.getPassword(app, userId).length() > 0);
    }

    @Test
    public void usedTriesAreRememberedWhenTheLockOpensAgain() throws Exception {
        lockAfterMinutes(0);
        awayAndBack();
        Activity first = verifyScreen();
        // One wrong gesture leaves 2 tries in LockCache before the app leaves again.
        StartScreens.drawPattern(first.findViewById(R.id.setting_check_pin_plv_pattern_lock), 6, 7, 8, 5);

        // The lock opens again; the new verify screen reads the saved count instead of starting
        // again at 3.
        awayAndBack();
        Activity again = verifyScreen();
        TextView prompt = again.findViewById(R.id.setting_check_pin_tv_prompt);
        assertEquals(String.format(again.getString(R.string.init_label_ic_chance_count), 2), prompt.getText().toString());
        StartScreens.drawPattern(again.findViewById(R.id.setting_check_pin_plv_pattern_lock), 0, 1, 2, 5, 8);
        assertEquals("a right gesture gives the tries back", 3, LockCache.getLockCount(app, userId));
    }

    @Test
    public void forgottenGestureLogsOutToTheLoginScreen() throws Exception {
        lockAfterMinutes(0);
        awayAndBack();
        Activity verify = verifyScreen();
        // The forgot link asks for confirmation in a dialog; tapping its sure button does the
        // logout.
        verify.findViewById(R.id.setting_forget_pwd).performClick();
        StartScreens.tapInDialog(verify.getString(R.string.base_label_sure));

        assertNotNull(StartScreens.startedTo(LoginActivity.class));
        assertTrue(verify.isFinishing());
        assertFalse(CacheUtil.getInstance().isLogin());
        assertNotEquals("01258", LockCache.getPassword(app, userId));
    }
}
