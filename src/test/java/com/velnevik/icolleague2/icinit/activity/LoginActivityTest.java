/*
 * Tests the login screen, opened by its action intent, against the stub backend, whose Store holds
 * the users, sessions and registered devices. Each test types into the screen, mostly through
 * StartScreens.typeLogin. It then checks toasts, dialogs, started intents and what CacheUtil,
 * ServerConfig and Store hold afterwards. Results that depend on the backend's answer are awaited
 * with TestSupport.waitUntil; input checks on the screen itself are asserted right after the tap.
 */
package com.velnevik.icolleague2.icinit.activity;

import static com.velnevik.icolleague2.main.StartScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    private Activity loginScreen() throws Exception {
        // Opened by its package-prefixed implicit action, so the manifest's intent filter picks
        // the login activity.
        return TestSupport.start(new Intent(app.getPackageName() + ".action.LOGIN_ACTION"));
    }

    @Test
    public void loginWithSeededUserStoresTheSession() throws Exception {
        // TestSupport.login signs in with the seeded buyer01 account and returns the login screen
        // it used.
        Activity login = TestSupport.login("buyer01", "Buyer@123");
        assertTrue(CacheUtil.getInstance().isLogin());
        // A successful login also sets ServerConfig's ICLOGIN flag, besides the cached login.
        assertTrue(ServerConfig.getInstance().ICLOGIN);
        assertEquals("buyer01", CacheUtil.getInstance().getUserName());
        assertTrue(login.isFinishing());
        // The session of sso/login-v2 is kept: the backend knows the user by it.
        assertEquals("buyer01", Store.get().tokens.get(CacheUtil.getInstance().getSession()));
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStaysOnLogin() throws Exception {
        Activity login = loginScreen();
        StartScreens.typeLogin(login, "buyer01", "Wrong@999", true);
        // The failure toast appears only once the backend has answered, so it is polled for up to
        // 30 s.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30);
        assertEquals("登录失败，请检查登录信息是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(CacheUtil.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void untickedAgreementStopsTheLoginUntilAccepted() throws Exception {
        Activity login = loginScreen();
        StartScreens.typeLogin(login, "buyer01", "Buyer@123", false);
        // With the agreement unticked, tapping login shows a dialog instead of logging in.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        ((TextView) login.findViewById(com.velnevik.icolleague2.icinit.R.id.password_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog that has a sure button shows that Done went through the same agreement
        // check; the first dialog merely staying on screen would not pass.
        assertTrue("the keyboard's Done asks for the agreement too", again != agreement && again.findViewById(com.velnevik.icolleague2.icinit.R.id.sure) != null);
        agreement = again;
        // Half a second of idling gives a login call time to finish, so a login that slipped past
        // the agreement would show up here.
        TestSupport.idle(500);
        assertFalse("no login without the agreement", CacheUtil.getInstance().isLogin());

        // Accepting ticks the agreement box, after which a plain tap on login goes through.
        agreement.findViewById(com.velnevik.icolleague2.icinit.R.id.sure).performClick();
        assertTrue(((CheckBox) login.findViewById(com.velnevik.icolleague2.icinit.R.id.check_cb)).isChecked());
        login.findViewById(com.velnevik.icolleague2.icinit.R.id.login_btn).performClick();
        TestSupport.waitUntil(() -> CacheUtil.getInstance().isLogin(), 30);
    }

    @Test
    public void emptyFieldsAreAskedForWithTheirHints() throws Exception {
        Activity login = loginScreen();
        // These checks run on the tap itself, so the toast is there at once; first an empty user
        // name is tried, then an empty password.
        StartScreens.typeLogin(login, "", "Buyer@123", true);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        StartScreens.typeLogin(login, "buyer01", "", true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(300);
        assertFalse(CacheUtil.getInstance().isLogin());
    }

    @Test
    public void weakPasswordOpensTheResetPrompt() throws Exception {
        // An account whose password the backend accepts but the app treats as too weak, so the app
        // stops short of logging in.
        Store.User weak = weakUser("13811112222", "abc123");
        Store.get().users.add(weak);
        // try/finally takes the account out again, since Store.get() is shared and later tests
        // would otherwise see it.
        try {
            Activity login = loginScreen();
            StartScreens.typeLogin(login, "13811112222", "abc123", true);
            TestSupport.waitUntil(() -> {
                // nextStarted consumes intents, so any activity started before the reset prompt is
                // dropped while polling.
                Intent next = nextStarted();
                return next != null && ArlterDialogActivity.class.getName().equals(next.getComponent().getClassName());
            }, 30);
            assertFalse(CacheUtil.getInstance().isLogin());
        } finally {
            Store.get().users.remove(weak);
        }
    }

    @Test
    public void fiveQuickTapsOpenTheServerSettings() throws Exception {
        Activity login = loginScreen();
        // Four taps on the root view open nothing; the fifth tap, on rootIv, opens the server
        // settings.
        for (int i = 0; i < 4; i++) {
            login.findViewById(com.velnevik.icolleague2.icinit.R.id.rootView).performClick();
        }
        assertNull("four taps are not enough", nextStarted());
        login.findViewById(com.velnevik.icolleague2.icinit.R.id.rootIv).performClick();
        Intent next = nextStarted();
        assertEquals("com.velnevik.icolleague2.base.ICServerSetAcitvity", next.getComponent().getClassName());
    }

    @Test
    public void switchingAccountFromTheMineTabLogsInTheOtherUser() throws Exception {
        // The app is put on top first, so the login and the main screen run as a foreground app.
        StartScreens.topTask(app.getPackageName());
        StartScreens.loggedIn("buyer01", "Buyer@123");
        Activity main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        ViewGroup strip = main.findViewById(com.velnevik.icolleague2.R.id.sliding_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(3).performClick();
        // Idles so that the tab switch finishes and its page is laid out before the exit item is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.velnevik.icolleague2.R.id.root_mine_exit_item).performClick();
        StartScreens.tapInDialog(main.getString(com.velnevik.icolleague2.R.string.base_label_sure));
        assertFalse(CacheUtil.getInstance().isLogin());

        // startedTo skips the other intents started on the way out until one resolves to
        // LoginActivity.
        Intent toLogin = StartScreens.startedTo(LoginActivity.class);
        assertNotNull(toLogin);
        Activity login = TestSupport.start(toLogin);
        StartScreens.typeLogin(login, "buyer02", "Buyer@456", true);
        TestSupport.waitUntil(() -> login.isFinishing(), 30);
        assertEquals("buyer02", CacheUtil.getInstance().getUserName());
        // buyer02's user id is 10002, so the id shows the second account replaced the first, not
        // just the name.
        assertEquals("10002", CacheUtil.getInstance().getUserId());
    }

    @Test
    public void onAMiuiPhoneTheLoginRegistersTheDeviceWithItsMiPushId() throws Exception {
        // Overriding the MIUI version property makes the device look like a MIUI phone to the app,
        // for this test only.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        TestSupport.login("buyer01", "Buyer@123");
        // Polls Store.devices, the registrations the backend received, until one carries a push
        // token that starts with "0:".
        TestSupport.waitUntil(() -> Store.get().devices.values().stream()
                .anyMatch(d -> d.has("pushToken") && d.get("pushToken").getAsString().startsWith("0:")), 30);  // "0": the app id
    }

    /** An account of the backend whose password is right but weak (as one registered by SMS could be). */
    private static Store.User weakUser(String phone, String password) {
        // Every field is built from the phone number, e.g. 13811112222 gives umcCompanyCode
        // UC13811112222 and hydm H13811112222, so each field is filled and tied to this one phone.
        Store.User u = new Store.User();
        u.json = new JsonObject();
        u.json.addProperty("umcCompanyCode", "UC" + phone);
        u.json.addProperty("memberNumber", "M" + phone);
        u.json.add("sessionMap", new JsonArray());
        u.userCode = phone;
        u.umcLoginName = phone;
        u.mobile = phone;
        u.password = password;
        u.userId = "u" + phone;
        u.userName = phone;
        u.hydm = "H" + phone;
        u.czydm = "C" + phone;
        u.companyName = phone;
        u.codeType = "V";
        u.bank = new JsonObject();
        return u;
    }
}
