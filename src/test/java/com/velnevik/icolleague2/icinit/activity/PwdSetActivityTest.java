/*
 * Walks from the login screen's set-password link through PwdSetActivity, where a phone number, an
 * SMS code and a new password are entered. The login that follows opens the lock set-up screen.
 * setBySms does this walk and returns the set-up screen. The first test draws a gesture on it
 * twice. The second first writes a changed init-android.xml into the app's files directory, so the
 * set-up asks for the password and a per-minute dynamic code. Both tests end with the lock saved
 * in LockCache and the main screen started.
 */
package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.IcApi;

/** Setting the password by SMS from the login screen, the login that follows and the lock set-up it leads to
 * (the configured default type: gesture as shipped, the dynamic password as a deployer configures it). */
@RunWith(RobolectricTestRunner.class)
public class PwdSetActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
    }

    @Test
    public void passwordSetBySmsLogsInAndLeadsToTheLockSetUp() throws Exception {
        Activity lock = setBySms("13800000002", "Buyer@456", "10002");
        // Drawn once to set and once to confirm; 6,3,0 run up the left column and 1,2 along the
        // top row.
        StartScreens.drawPattern(lock.findViewById(R.id.setting_set_pin_plv_pattern_lock), 6, 3, 0, 1, 2);
        StartScreens.drawPattern(lock.findViewById(R.id.setting_set_pin_plv_pattern_lock), 6, 3, 0, 1, 2);
        // The confirmed gesture is saved as its digit string under user 10002.
        assertEquals("63012", LockCache.getPassword(app, "10002"));
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", nextStarted().getAction());
    }

    @Test
    public void theDeployersDynamicLockChecksPasswordAndCode() throws Exception {
        // A deployer's configuration with the dynamic password as the default lock, kept where the app reads it.
        String shipped = new String(app.getAssets().open("init-android.xml").readAllBytes(), StandardCharsets.UTF_8);
        // The shipped file is copied with one more item, marked default, put just before the
        // closing pin tag.
        Files.write(new File(app.getFilesDir(), "init-android.xml").toPath(), shipped.replace("</pin>",
                "<item id=\"icolleague2.0-dynamicpwd\" name=\"动态密码\" default=\"true\"/></pin>").getBytes(StandardCharsets.UTF_8));
        Activity lock = setBySms("13800000001", "Buyer@123", "10001");
        // When more than 45 s of the current minute have passed, the test sleeps into the next
        // minute plus 200 ms (at 50.0 s it sleeps 10.2 s), so the code from IcApi.dynamicCode
        // stays valid until the checks run.
        if (System.currentTimeMillis() % 60000L > 45000L) {
            Thread.sleep(60000L - System.currentTimeMillis() % 60000L + 200L); // the code of a fresh minute
        }
        EditText pwd = lock.findViewById(R.id.dynameic_user_pwd_et);
        ((EditText) lock.findViewById(R.id.setting_pin_et_group1_item1)).setText(IcApi.dynamicCode("buyer01"));

        // The right code with a wrong password must be refused and must start nothing.
        pwd.setText("Wrong9999x");
        lock.findViewById(R.id.pin_dynamicpwd_confirm_tv).performClick();
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertNull(nextStarted());

        pwd.setText("Buyer@123");
        lock.findViewById(R.id.pin_dynamicpwd_confirm_tv).performClick();
        // With the dynamic lock, LockCache ends up holding "1" instead of a gesture; it is polled
        // because it is set only after the confirm completes.
        TestSupport.waitUntil(() -> "1".equals(LockCache.getPassword(app, "10001")), 30);
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", nextStarted().getAction());
    }

    /** Sets the password by SMS from the login screen; returns the lock set-up the login leads to. */
    private Activity setBySms(String phone, String password, String userId) throws Exception {
        Activity login = TestSupport.start(new Intent(app.getPackageName() + ".action.LOGIN_ACTION"));
        TextView link = login.findViewById(R.id.regist_tv);
        // The login screen's link must carry the set-password label.
        assertEquals(login.getString(R.string.init_label_set_pwd), link.getText().toString());
        link.performClick();
        Activity set = TestSupport.startNext();
        assertEquals(PwdSetActivity.class, set.getClass());

        ((EditText) set.findViewById(R.id.phone_et)).setText(phone);
        TextView getCode = set.findViewById(R.id.verify_tv);
        getCode.performClick();
        // The get-code button is disabled on the tap itself, before the code-sent toast appears.
        assertFalse(getCode.isEnabled());
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30);

        ((EditText) set.findViewById(R.id.verify_et)).setText("123456");
        ((EditText) set.findViewById(R.id.pwd_et)).setText(password);
        EditText again = set.findViewById(R.id.pwd2_et);
        again.setText(password);
        // Focus goes to the second password field and is also recorded in the shadow, so
        // getCurrentFocus returns it, as after real typing.
        again.requestFocus();
        shadowOf(set).setCurrentFocus(again);
        set.findViewById(R.id.login_btn).performClick();

        // The set screen finishing marks the end of the set-password and login round trip.
        TestSupport.waitUntil(() -> set.isFinishing(), 30);
        assertTrue(CacheUtil.getInstance().isLogin());
        assertEquals(userId, CacheUtil.getInstance().getUserId());
        // The lock owner is the new user's id, so the lock set-up belongs to this account.
        assertEquals(userId, LockCache.getLockUserId(app));

        Intent toLock = StartScreens.startedTo(LockSetActivity.class);
        // The set-up screen is built straight from the started intent, and its posted work runs
        // before it is returned.
        Activity lock = Robolectric.buildActivity(LockSetActivity.class, toLock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }
}
