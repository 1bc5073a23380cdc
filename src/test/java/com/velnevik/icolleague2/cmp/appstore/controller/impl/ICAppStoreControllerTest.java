/*
 * Checks which Intent the store controller builds to open an app. The first test passes the type
 * code itself to getWebIntent along with URL, app code and name. The second lets openWebActivity
 * take the type from the store's tables by app code. Only the second test logs in, since only it
 * needs those tables filled.
 */
package com.velnevik.icolleague2.cmp.appstore.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store's router: which screen opens an app, by the app's type (from the caller or from the store's tables). */
@RunWith(RobolectricTestRunner.class)
public class ICAppStoreControllerTest {

    private Application app;
    /**
     * Taken from the controller's getInstance, so each test works with the same controller the
     * screens use.
     */
    private final ICAppStoreController store = ICAppStoreController.getInstance();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void routesByTheGivenType() throws Exception {
        // 1 native: its launcher when installed, else nothing
        assertNull(store.getWebIntent(app, "", "com.example.native", "原生", "1"));
        ComponentName main = new ComponentName("com.example.native", "com.example.native.Main");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = main.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // Registers the package with a MAIN/LAUNCHER activity in the shadow package manager, so
        // the controller can resolve a launch intent for it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(String.valueOf(store.getWebIntent(app, "", "com.example.native", "原生", "1")).contains("com.example.native"));

        // 4 light app: the plug-in browser with its settings
        Intent light = store.getWebIntent(app, "http://h/a.html", "lite", "轻应用", "4");
        // Type 4 targets ICBrowserActivity and carries the URL inside the EMMBrowserSettings
        // extra, not as a plain string extra.
        assertEquals(ICBrowserActivity.class.getName(), light.getComponent().getClassName());
        assertEquals("http://h/a.html", ((EMMBrowserSettings) light.getSerializableExtra("ic_browser_settings")).getUrl());

        // 5 keyword app; any other type: the Cordova page with name, url and code
        assertEquals(app.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION",
                store.getWebIntent(app, "velnevik.pluginapp.exchangemail", "", "", "5").getAction());
        Intent page = store.getWebIntent(app, "http://h/b.html", "web", "网页", "2");
        // Type 2 falls to the default: WebActivity with the code in OA_APPCODE and the URL in
        // OA_URL.
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("web", page.getStringExtra("OA_APPCODE"));
        assertEquals("http://h/b.html", page.getStringExtra("OA_URL"));
    }

    @Test
    public void routesByTheTypeInTheStoreTables() throws Exception {
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
        // Types are read from the store's tables, so the test waits for xhb_credit's row to be
        // stored before routing.
        TestSupport.waitUntil(() -> ICAppStoreDbUtil.getInstance().queryAppInfoByCode("xhb_credit") != null, 30);
        // xhb_credit's stored type leads to the plug-in browser, xhb_market's to WebActivity, and
        // a code missing from the tables gives null.
        assertEquals(ICBrowserActivity.class.getName(),
                store.openWebActivity(app, "http://h/c.html", "信用", "xhb_credit").getComponent().getClassName());
        assertEquals(WebActivity.class.getName(),
                store.openWebActivity(app, "http://h/m.html", "行情", "xhb_market").getComponent().getClassName());
        assertNull(store.openWebActivity(app, "http://h/x.html", "无", "no_such_app"));
    }
}
