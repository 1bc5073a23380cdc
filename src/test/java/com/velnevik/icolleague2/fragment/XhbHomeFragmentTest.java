/*
 * Checks the main screen's home tab and the by-date notice screen it leads to, without logging in
 * first. The first test waits for the notice rows and the banner pages, then taps a notice and the
 * bid menu button and reads the intents they start. The second test starts the by-date screen
 * itself, opens a notice and moves to the next day.
 */
package com.velnevik.icolleague2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.common.activity.MonopolyActivity;
import com.velnevik.icolleague2.common.activity.MonopolyInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XhbHomeFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void homeShowsTheBannerTodaysNoticesAndTheMenu() throws Exception {
        // Started by its action, so the home tab shows without a login.
        MainActivity main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        XhbHomeFragment home = BusiUi.fragment(main, XhbHomeFragment.class);
        ViewGroup notices = home.getView().findViewById(R.id.home_monopoly_view_listview);
        // The notices sit in a plain view group, so rows are counted as children once they arrive.
        TestSupport.waitUntil(() -> notices.getChildCount() > 0, 20);
        assertTrue(String.join("|", BusiUi.texts(notices)).contains("热轧卷板"));
        // startDate / endDate "yyyy-MM-dd HH:mm:ss" shown as one day with its times
        String shown = ((TextView) notices.getChildAt(0).findViewById(R.id.home_jjgg_listitem_date)).getText().toString();
        // Two-digit month and day, then the start and end times.
        assertTrue(shown, shown.matches("\\d{2}月\\d{2}日 \\d{2}:\\d{2}-\\d{2}:\\d{2}"));
        ViewGroup banner = home.getView().findViewById(R.id.viewPager_banner);
        // The pager is the banner's first child; its adapter may still be null while polling,
        // hence the check.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        TestSupport.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0, 20);

        // Cleared so getNextStartedActivity returns the start caused by this tap.
        shadowOf(app).clearNextStartedActivities();
        notices.getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MonopolyInfoActivity.class.getName(), detail.getComponent().getClassName());
        // ggid carries the notice id, and the ids in this data start with 10000.
        assertTrue(detail.getStringExtra("ggid").startsWith("10000"));

        TestSupport.idle(400); // the app drops a second start within 300 ms
        home.getView().findViewById(R.id.monopoly_menu_bid_btn).performClick();
        assertEquals(MonopolyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void biddingNoticesByDateListTodaysSessions() throws Exception {
        // The by-date screen is started directly with an explicit intent.
        MonopolyActivity byDate = TestSupport.start(new Intent(app, MonopolyActivity.class));
        ListView lv = BusiUi.list(byDate.getWindow().getDecorView(), R.id.monopoly_view_listview);
        TestSupport.waitUntil(() -> BusiUi.rows(lv) > 0, 20);
        String all = String.join("|", BusiUi.texts(BusiUi.row(lv, 0)));
        // A loose check: either label in the first row passes.
        assertTrue(all, all.contains("专场") || all.contains("卷"));
        shadowOf(app).clearNextStartedActivities();
        BusiUi.clickRow(lv, 0);
        assertEquals(MonopolyInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TextView day = byDate.findViewById(R.id.tv_choose_day);
        String today = day.getText().toString();
        // The test checks only that the day label changes, not which day it shows.
        byDate.findViewById(R.id.tv_next_day).performClick();
        TestSupport.waitUntil(() -> !day.getText().toString().equals(today), 10);
    }
}
