/*
 * Tests the lock set-up screen for a logged-in user, one lock type per test. setUp logs in through
 * StartScreens and records that user as the lock's owner in LockCache. lockSet starts the screen
 * by its action and runs pending main-thread work. Each test then draws, types or authenticates,
 * checks the password and type that LockCache saved, and checks that the main screen is the next
 * start. The asserted type codes are 0 for the gesture, 1 for the PIN, 4 for the account password
 * and 3 for the fingerprint.
 */
package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.main.StartScreens.drainStarted;
import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.icinit.DeviceKeyStore;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.ui.pattern.LockCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;


/** Lock set-up after login, in each type the configuration offers, and changing the type. */
@RunWith(RobolectricTestRunner.class)
public class LockSetActivityTest {

    private Application app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
        StartScreens.loggedIn("buyer01", "Buyer@123");
        // The lock password and pattern flag below are stored per user id.
        userId = CacheUtil.getInstance().getUserId();
        // As the guide and the password screen leave it for the user who logged in.
        LockCache.saveLockUserId(userId, app);
    }

    private Activity lockSet() throws Exception {
        Activity set = TestSupport.start(new Intent(app.getPackageName() + ".action.LOCK_SET_ACTION"));
        // Lets the screen's posted set-up work run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    private void assertMainOpened() {
        // nextStarted gives null when nothing was started.
        Intent next = nextStarted();
        assertNotNull("the main screen opens", next);
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", next.getAction());
    }

    @Test
    public void gestureIsSetByDrawingItTwice() throws Exception {
        Activity set = lockSet();
        View lock = set.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        TextView prompt = set.findViewById(R.id.please_draw_lock);
        // Three dots are refused as too short; five dots are accepted and must be drawn again to
        // match.
        StartScreens.drawPattern(lock, 0, 1, 2);
        assertEquals(set.getString(R.string.init_label_ic_password_too_short), prompt.getText().toString());
        StartScreens.drawPattern(lock, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.init_label_input_pattemlock_again), prompt.getText().toString());
        StartScreens.drawPattern(lock, 0, 1, 2, 5, 8);

        // The dots are saved as their indices in drawing order.
        assertEquals("01258", LockCache.getPassword(app, userId));
        assertEquals("0", LockCache.getLockPwdType(app));
        assertTrue(LockCache.getOpenPattern(app, userId));
        assertMainOpened();
    }

    @Test
    public void pinIsSetAfterChangingTheType() throws Exception {
        Activity set = lockSet();
        set.findViewById(R.id.setting_change_pwd_type).performClick();
        StartScreens.tapInDialog("数字密码");
        shadowOf(Looper.getMainLooper()).idle();
        EditText pin = set.findViewById(R.id.setting_pin_et_group1_item1);
        // The first four digits are taken and the field is emptied for the repeat, and the second
        // identical entry saves the PIN.
        pin.setText("2468");
        assertEquals("", pin.getText().toString());
        pin.setText("2468");

        assertEquals("2468", LockCache.getPassword(app, userId));
        assertEquals("1", LockCache.getLockPwdType(app));
        assertMainOpened();
    }

    @Test
    public void accountPasswordIsCheckedByTheServer() throws Exception {
        Activity set = lockSet();
        set.findViewById(R.id.setting_change_pwd_type).performClick();
        StartScreens.tapInDialog("登录密码");
        shadowOf(Looper.getMainLooper()).idle();
        EditText pwd = set.findViewById(R.id.dynameic_user_pwd_et);
        TextView prompt = set.findViewById(R.id.text_tag_tv);

        pwd.setText("Wrong@000");
        set.findViewById(R.id.pin_dynamicpwd_confirm_tv).performClick();
        // After one wrong password two chances remain; the prompt uses the screen's own format
        // string.
        String twoLeft = String.format(set.getString(R.string.init_label_ic_chance_count), 2);
        TestSupport.waitUntil(() -> twoLeft.equals(prompt.getText().toString()), 30);
        // A wrong password starts nothing.
        assertNull(nextStarted());

        pwd.setText("Buyer@123");
        set.findViewById(R.id.pin_dynamicpwd_confirm_tv).performClick();
        // The save happens only after the server accepts the password, so the test waits for it.
        TestSupport.waitUntil(() -> LockCache.getPassword(app, userId).length() > 0, 30);
        // The password is saved in its JQEncrypt form, not as typed.
        assertEquals(JQEncrypt.encrypt("Buyer@123"), LockCache.getPassword(app, userId));
        assertEquals("4", LockCache.getLockPwdType(app));
        assertMainOpened();
    }

    @Test
    public void fingerprintIsSetWithTheEnrolledFinger() throws Exception {
        // Installed before the screen starts, so the screen's requests for AndroidKeyStore find a
        // provider.
        DeviceKeyStore.install();
        // The feature flag, the detected hardware and an enrolled finger are set so that the
        // fingerprint type can be chosen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager finger = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(finger);
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);

        Activity set = lockSet();
        set.findViewById(R.id.setting_change_pwd_type).performClick();
        StartScreens.tapInDialog("指纹解锁");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set.getString(R.string.fp_ask), ((TextView) set.findViewById(R.id.setting_check_pin_tv_prompt)).getText().toString());
        // Reports a successful scan to the pending authentication, and idling the looper delivers
        // the callback.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", LockCache.getLockPwdType(app));
        assertTrue(LockCache.getPassword(app, userId).length() > 0);
        // The saved password is the fingerprint data that CacheUtil holds.
        assertEquals(CacheUtil.getInstance().getFingerprintData(), LockCache.getPassword(app, userId));
        assertMainOpened();
    }
}
