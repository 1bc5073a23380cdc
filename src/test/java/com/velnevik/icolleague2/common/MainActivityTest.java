/*
 * Exercises the main screen as a guest and as signed-in members against the stub server's seed
 * data. Tabs are tapped through the sliding tab strip. Started screens are read from Robolectric's
 * queue, which is cleared just before the tap under test so that the next intent read is the one
 * that tap started. The tests cover signing out to a guest whose later tabs redirect to login, the
 * mine tab's balance, the seller's advert dialog and the category-subscription offer.
 */
package com.velnevik.icolleague2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserContants;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.util.ICAdvertisingDialog;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * The strip's first child holds one view per tab, so index 3 is the fourth tab, which the
     * tests below use as the mine tab.
     */
    private static void clickTab(MainActivity main, int index) {
        ViewGroup strip = main.findViewById(R.id.sliding_tabs);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        tabs.getChildAt(index).performClick();
    }

    @Test
    public void switchingAccountLeavesAGuestWhomTabsPastTheFirstSendToLogin() throws Exception {
        MainActivity main = BusiUi.main("buyer01", "Buyer@123");
        clickTab(main, 3);
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.root_mine_exit_item).performClick();
        // Confirms the exit dialog; the login intent checked next is the one that this
        // confirmation started.
        BusiUi.dialog().findViewById(R.id.dialogSure).performClick();
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".action.LOGIN_ACTION", toLogin.getAction());
        TestSupport.start(toLogin).finish(); // the user leaves the login screen without logging in
        // Leaving the login screen without signing in keeps ICLOGIN false, so the next main screen
        // opens as a guest.
        assertFalse(ServerConfig.getInstance().ICLOGIN);

        MainActivity guest = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        ViewPager pager = guest.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        shadowOf(app).clearNextStartedActivities();
        clickTab(guest, 3);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The guest's tap starts LoginActivity instead of switching pages, so the pager stays on
        // the first page.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loggedInUserOpensTheMineTabWithHisBalances() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MainActivity main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        clickTab(main, 3);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        TextView kyje = main.findViewById(R.id.mine_view_kyje);
        // The balance is filled once the member's data has loaded; until then the text lacks the ￥
        // prefix.
        TestSupport.waitUntil(() -> kyje.getText().toString().startsWith("￥"), 20);
        double balance = 0;
        // The expected value is read from the stub server's seed; if buyer01 were absent from the
        // seed it would stay 0.
        for (stubserver.Store.User u : stubserver.Store.get().users) {
            if ("buyer01".equals(u.userCode)) {
                balance = u.kyye;
            }
        }
        // With the pattern ###,##0.00 a seed balance of 12345.6 gives ￥12,345.60, and 0 gives
        // ￥0.00.
        assertEquals("￥" + new java.text.DecimalFormat("###,##0.00").format(balance), kyje.getText().toString());
    }

    @Test
    public void theMembersAdvertShowsOnTheMainScreenAndOpensItsPage() throws Exception {
        BusiUi.main("seller01", "Seller@123"); // the seed's advert is for the seller
        // A one-slot array lets the wait lambda keep the advert dialog it found.
        Dialog[] advert = new Dialog[1];
        TestSupport.waitUntil(() -> (advert[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ICAdvertisingDialog).findFirst().orElse(null)) != null, 20);
        TextView button = advert[0].findViewById(R.id.textView);
        assertEquals("立即查看", button.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        assertEquals("http://www.server.example:8080/apps/market/index.html", ((EMMBrowserSettings)
                shadowOf(app).getNextStartedActivity().getSerializableExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS)).getUrl());
    }

    @Test
    public void memberWithoutCategoryFollowsIsOfferedTheSubscriptionOnTheDaysFirstStart() throws Exception {
        TestSupport.login("buyer02", "Buyer@456"); // follows no category in the seed
        com.velnevik.icolleague2.utils.CacheUtil.getInstance().saveAppData("IS_SHOW_TIPS_PL_DATE", ""); // not shown today yet
        TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        // Waits for a showing dialog that has an R.id.sure button, which tells the subscription
        // offer apart from other dialogs shown at start.
        TestSupport.waitUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.sure) != null;
        }, 20);
        shadowOf(app).clearNextStartedActivities();
        BusiUi.dialog().findViewById(R.id.sure).performClick();
        com.velnevik.icolleague2.common.activity.MineAttentionPzNewActivity pz = TestSupport.startNext();
        android.widget.ListView categories = pz.findViewById(R.id.home_all_fenlei_listview1);
        // A non-empty category list shows that the offer led to a working subscription screen.
        TestSupport.waitUntil(() -> BusiUi.rows(categories) > 0, 20);
    }
}
