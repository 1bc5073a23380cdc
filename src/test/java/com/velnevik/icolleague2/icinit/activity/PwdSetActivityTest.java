package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Setting the password by SMS from the login screen, the login that follows and the lock set-up it leads to. */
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
        Activity login = TestSupport.start(new Intent(app.getPackageName() + ".action.LOGIN_ACTION"));
        TextView link = login.findViewById(R.id.regist_tv);
        assertEquals(login.getString(R.string.init_label_set_pwd), link.getText().toString());
        link.performClick();
        Activity set = TestSupport.startNext();
        assertEquals(PwdSetActivity.class, set.getClass());

        ((EditText) set.findViewById(R.id.phone_et)).setText("13800000002");
        TextView getCode = set.findViewById(R.id.verify_tv);
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 30);

        ((EditText) set.findViewById(R.id.verify_et)).setText("123456");
        ((EditText) set.findViewById(R.id.pwd_et)).setText("Buyer@456");
        EditText again = set.findViewById(R.id.pwd2_et);
        again.setText("Buyer@456");
        again.requestFocus();
        shadowOf(set).setCurrentFocus(again);
        set.findViewById(R.id.login_btn).performClick();

        TestSupport.waitUntil(() -> set.isFinishing(), 30);
        assertTrue(CacheUtil.getInstance().isLogin());
        assertEquals("10002", CacheUtil.getInstance().getUserId());
        assertEquals("10002", LockCache.getLockUserId(app));

        Intent toLock = StartScreens.startedTo(LockSetActivity.class);
        Activity lock = Robolectric.buildActivity(LockSetActivity.class, toLock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartScreens.drawPattern(lock.findViewById(R.id.setting_set_pin_plv_pattern_lock), 6, 3, 0, 1, 2);
        StartScreens.drawPattern(lock.findViewById(R.id.setting_set_pin_plv_pattern_lock), 6, 3, 0, 1, 2);
        assertEquals("63012", LockCache.getPassword(app, "10002"));
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", nextStarted().getAction());
    }
}
