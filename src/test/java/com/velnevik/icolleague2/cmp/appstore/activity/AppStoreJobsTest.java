/*
 * Exercises the app store's jobs under Robolectric: the followed apps and the full catalogue,
 * following and unfollowing, downloading, installing and opening an apk app, searching, picking an
 * app for a caller and switching an app's push on and off. setUp logs in as buyer01 and waits
 * until its HTTP calls are done. Most tests then reach the store tab of the main screen, act on
 * rows found by their text and wait for results that arrive asynchronously. They check both the
 * screen and the server's Store sets keyed by user id 10001. Screens finished with a result have
 * that result handed back to the main activity by hand through its shadow.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.row;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.rowOf;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import stubserver.Store;

/** The app store's jobs, from its home screen against the stand-in backend (buyer01 = userId 10001). */
@RunWith(RobolectricTestRunner.class)
public class AppStoreJobsTest {

    /**
     * The Application from TestSupport.setUp, used for the package name, the package manager and
     * the started-activity shadows.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // The login helper also waits until no HTTP call is running or queued, so the store's
        // tables are filled before any screen opens.
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
    }

    /**
     * Reads from the server's data the ids of the apps user 10001 follows; 物流查询 shows up there as
     * "2".
     */
    private Set<String> followed() {
        return Store.set(Store.get().attendedApps, "10001");
    }

    /**
     * Set by storeTab and read by done and by the reopening in followAndUnfollowAnApp, so storeTab
     * must run first in a test.
     */
    private MainActivity main;

    /** The store, a tab of the main screen. */
    private View storeTab() throws Exception {
        main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        // Tab index 4 of the main screen holds the store fragment.
        BusiUi.clickTab(main, 4);
        return BusiUi.fragment(main, AppStoreFragment.class).getView();
    }

    /** The store tab shows the followed apps; "all apps" lists every app under its category. */
    private AllAppActivity openAllApps() throws Exception {
        View home = storeTab();
        GridView grid = home.findViewById(R.id.appstore_grid);
        TestSupport.waitUntil(() -> rowOf(grid, "行情资讯") >= 0, 30);
        // 物流查询 is in the catalogue but not followed, so its absence shows the grid lists followed
        // apps only.
        assertEquals(-1, rowOf(grid, "物流查询"));
        return allApps(home);
    }

    private AllAppActivity allApps(View home) throws Exception {
        home.findViewById(R.id.header_bar_tv_more).performClick();
        // The header button only records a start intent; TestSupport.startNext brings up the next
        // started activity.
        AllAppActivity all = TestSupport.startNext();
        ListView list = all.findViewById(R.id.all_app_listview);
        // Waiting for exactly four rows means the whole catalogue has loaded, not part of it.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 30);
        return all;
    }

    /** 完成 on "all apps": back on the store tab, which gets the screen's result as the system hands it. */
    private GridView done(AllAppActivity all) {
        all.findViewById(R.id.header_bar_tv_more).performClick();
        assertTrue(all.isFinishing());
        // The same header button reads 完成 here and finishes the screen with a result. Robolectric
        // doesn't pass results between activities by itself, so receiveResult hands main the
        // request intent, result code and result intent.
        shadowOf(main).receiveResult(all.getIntent(), shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        // The fragment's view is looked up again after the result, so the grid checked is the one
        // the result refreshed.
        return BusiUi.fragment(main, AppStoreFragment.class).getView().findViewById(R.id.appstore_grid);
    }

    @Test
    public void homeShowsFollowedAppsAndAllAppsByCategory() throws Exception {
        ListView list = openAllApps().findViewById(R.id.all_app_listview);
        // Row 0 shows the 常用应用 heading with 行情资讯, and row 2 the 工具 heading with 钢材计算器 and its 下载
        // button. Row 3 must not repeat the 工具 heading.
        assertTrue(texts(row(list, 0)).containsAll(java.util.Arrays.asList("常用应用", "行情资讯")));
        assertTrue(texts(row(list, 2)).containsAll(java.util.Arrays.asList("工具", "钢材计算器", "下载")));
        assertFalse(texts(row(list, 3)).contains("工具"));
    }

    @Test
    public void followAndUnfollowAnApp() throws Exception {
        AllAppActivity all = openAllApps();
        ListView list = all.findViewById(R.id.all_app_listview);
        // The state button's label tracks the follow status: 关注 when not followed, 取消关注 when
        // followed.
        Button state = row(list, rowOf(list, "物流查询")).findViewById(R.id.item_allapp_state);
        assertEquals("关注", state.getText().toString());
        state.performClick();
        // The label changes only after the server answers; then the server's set must hold id 2,
        // and after 完成 the grid must list the app.
        TestSupport.waitUntil(() -> "取消关注".contentEquals(state.getText()), 30);
        assertTrue(followed().contains("2"));
        assertTrue(rowOf(done(all), "物流查询") >= 0);

        TestSupport.idle(350); // a user's pause: the screen drops a second start within 300 ms
        // The catalogue is reopened from the store tab already on screen, not through storeTab, so
        // main stays the same activity that done reports to.
        all = allApps(BusiUi.fragment(main, AppStoreFragment.class).getView());
        ListView again = all.findViewById(R.id.all_app_listview);
        Button unfollow = row(again, rowOf(again, "物流查询")).findViewById(R.id.item_allapp_state);
        assertEquals("取消关注", unfollow.getText().toString());
        unfollow.performClick();
        TestSupport.waitUntil(() -> "关注".contentEquals(unfollow.getText()), 30);
        assertFalse(followed().contains("2"));
        assertEquals(-1, rowOf(done(all), "物流查询"));
    }

    @Test
    public void downloadInstallAndOpenAnApkApp() throws Exception {
        // Points the download folder and FileProvider's roots at this test's storage before
        // anything is downloaded.
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.currentStorage();
        AllAppActivity all = openAllApps();
        ListView list = all.findViewById(R.id.all_app_listview);
        Button download = row(list, rowOf(list, "钢材计算器")).findViewById(R.id.btnDownload);
        download.performClick();
        // One button walks through the app's states: 下载 starts the download, 安装 appears once it is
        // done, and 打开 appears once the package is installed.
        TestSupport.waitUntil(() -> "安装".contentEquals(download.getText()), 30);
        download.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        // Tapping 安装 starts an activity for the apk MIME type, the system package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the system installer puts the package in place
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.xhbcalc";
        pkg.versionName = "1.0.0";
        // Installs the package and gives it a MAIN/LAUNCHER activity in the shadow package
        // manager, so a launch intent can be resolved for it.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName launcher = new ComponentName("com.example.xhbcalc", "com.example.xhbcalc.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        TestSupport.idle(350); // a user's pause: the screen drops a second start within 300 ms
        // A freshly bound row is read so the button reflects the now installed package.
        Button open = row(list, rowOf(list, "钢材计算器")).findViewById(R.id.btnDownload);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        // The started launch intent names the installed package.
        assertTrue(String.valueOf(shadowOf(app).getNextStartedActivity()).contains("com.example.xhbcalc"));
    }

    @Test
    public void searchFindsAppsByName() throws Exception {
        storeTab().findViewById(R.id.appstore_search_tv).performClick();
        ICAppStoreSearchActivity search = TestSupport.startNext();
        ListView list = search.findViewById(R.id.all_app_listview);
        // Before any search the list shows all four apps.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 30);
        EditText key = search.findViewById(R.id.search_et);
        key.setText("查询");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching 查询 with the search action keeps the two apps whose names contain it, 物流查询 and
        // 信用查询.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowOf(list, "物流查询") >= 0 && rowOf(list, "信用查询") >= 0);
    }

    @Test
    public void pickAnApp() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is started for a result with request code 7; its intent is taken from the
        // caller's shadow and started as a real activity.
        ICAppStoreController.getInstance().launchAppChoiceActivity(caller, 7);
        AppChoiceActivity choice = TestSupport.start(shadowOf(caller).getNextStartedActivityForResult().intent);
        ListView list = choice.findViewById(R.id.list);
        TestSupport.waitUntil(() -> rowOf(list, "行情资讯") >= 0, 30);
        // All four apps are offered for picking.
        assertEquals(4, list.getAdapter().getCount());
        int i = rowOf(list, "物流查询");
        list.performItemClick(row(list, i), i, i);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // Picking a row finishes with RESULT_OK and the app's code in appcode, xhb_logistics for
        // 物流查询.
        assertEquals("xhb_logistics", shadowOf(choice).getResultIntent().getStringExtra("appcode"));
    }

    @Test
    public void pushOfAnAppOffAndOn() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppMsgPushSetActivity push = TestSupport.start(ICAppStoreController.getInstance().openAppMsgPushSetActivity(caller));
        ListView list = push.findViewById(R.id.list);
        TestSupport.waitUntil(() -> rowOf(list, "行情资讯") >= 0, 30);
        // User 10001's refused app ids on the server; 行情资讯 appears there as "1".
        Set<String> refused = Store.set(Store.get().refusedAppMsgs, "10001");
        View toggle = row(list, rowOf(list, "行情资讯")).findViewById(R.id.setting_toggle);
        toggle.performClick();
        TestSupport.waitUntil(() -> refused.contains("1"), 30);
        // The test waits for both the server set and the list item's isReceiveMsg flag to read
        // "false" before tapping again.
        TestSupport.waitUntil(() -> "false".equals(((com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo)
                list.getAdapter().getItem(rowOf(list, "行情资讯"))).getIsReceiveMsg()), 30);
        // A freshly bound row carries the updated state; tapping its toggle must remove id 1 from
        // the refused set.
        row(list, rowOf(list, "行情资讯")).findViewById(R.id.setting_toggle).performClick();
        TestSupport.waitUntil(() -> !refused.contains("1"), 30);
    }
}
