package com.velnevik.icolleague2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velnevik.icolleague2.utils.CacheUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * What the tests share: the stand-in servers, the runtime permissions a user grants, waiting for the app's
 * network replies while its main looper runs, starting a screen by the intent the app uses, and a login through
 * the app's own login screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in servers (once per JVM) and grants the permissions the manifest asks for. */
    public static Application setUp() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        return app;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out after " + seconds + " s");
    }

    /** Lets the main looper and background threads run for a while. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The activity class the manifest resolves the intent to (implicit actions included). */
    public static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new ClassNotFoundException("no activity answers " + intent);
        }
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** Starts the screen the intent resolves to, as the app would, and returns it resumed. */
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) resolve(intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, resolved through the manifest and started. */
    public static <T extends Activity> T startNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("the app started no activity");
        }
        return start(next);
    }

    /** Logs in on the app's login screen (reached by its LOGIN_ACTION) as a user would. */
    public static Activity login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = start(new Intent(app.getPackageName() + ".action.LOGIN_ACTION"));
        loginOn(login, user, password);
        return login;
    }

    /** Fills in and sends the given login screen, then waits for the session. */
    public static void loginOn(Activity login, String user, String password) {
        ((EditText) login.findViewById(com.velnevik.icolleague2.icinit.R.id.username_edit_text)).setText(user);
        EditText pwd = login.findViewById(com.velnevik.icolleague2.icinit.R.id.password_edit_text);
        pwd.setText(password);
        pwd.requestFocus();
        shadowOf(login).setCurrentFocus(pwd);
        ((CheckBox) login.findViewById(com.velnevik.icolleague2.icinit.R.id.check_cb)).setChecked(true);
        login.findViewById(com.velnevik.icolleague2.icinit.R.id.login_btn).performClick();
        waitUntil(() -> CacheUtil.getInstance().isLogin(), 60);
    }
}
