package com.velnevik.icolleague2.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the start-area tests share: finding texts on screens and dialogs, drawing a pattern, the running task. */
public final class StartScreens {

    private StartScreens() {
    }

    /** The view under root whose text is exactly the given one (null when none). */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, as the user sees it. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d;
    }

    /** Taps the item with this text in the dialog shown last. */
    public static void tapInDialog(String text) {
        View v = findText(dialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        v.performClick();
    }

    /** Draws a pattern through the given points (0..8, row by row) on a 3×3 pattern view. */
    public static void drawPattern(View lock, int... points) {
        float size = Math.min(lock.getWidth(), lock.getHeight());
        float cell = size / 3f;
        float left = (lock.getWidth() - size) / 2f;
        float top = (lock.getHeight() - size) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3) + cell / 2f;
            float y = top + cell * (points[i] / 3) + cell / 2f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The task on top of the device, as the system reports it (Robolectric keeps none). */
    public static void topTask(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(packageName, packageName + ".Launcher");
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Waits (wall clock only: the looper's clock stands still) until the condition holds, running what is due. */
    public static void settle(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out after " + seconds + " s");
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(app, name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Types the user and password on the login screen shown, ticks the agreement (or not) and taps login. */
    public static void typeLogin(Activity login, String user, String password, boolean agree) {
        ((EditText) login.findViewById(com.velnevik.icolleague2.icinit.R.id.username_edit_text)).setText(user);
        EditText pwd = login.findViewById(com.velnevik.icolleague2.icinit.R.id.password_edit_text);
        pwd.setText(password);
        pwd.requestFocus();
        shadowOf(login).setCurrentFocus(pwd);
        ((CheckBox) login.findViewById(com.velnevik.icolleague2.icinit.R.id.check_cb)).setChecked(agree);
        login.findViewById(com.velnevik.icolleague2.icinit.R.id.login_btn).performClick();
    }

    /** The next activity the app started (null when none), without starting it. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities the app started so far (the test goes on from the screen it holds). */
    public static void drainStarted() {
        while (nextStarted() != null) {
            // dropped
        }
    }

    /** The first activity the app started since the last look whose class is the given one (null when none). */
    public static Intent startedTo(Class<?> cls) throws ClassNotFoundException {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (com.velnevik.icolleague2.TestSupport.resolve(i).getName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Logs in on the app's login screen, waits until that screen has closed and forgets what it opened. */
    public static void loggedIn(String user, String password) throws Exception {
        Activity login = com.velnevik.icolleague2.TestSupport.login(user, password);
        com.velnevik.icolleague2.TestSupport.waitUntil(login::isFinishing, 30);
        drainStarted();
    }

    /** Presses on the middle of the view for longer than a long press takes. */
    public static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        long up = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
    }
}
