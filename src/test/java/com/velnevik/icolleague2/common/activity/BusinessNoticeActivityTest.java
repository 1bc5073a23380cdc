/*
 * Opens the trade-preview list, finds the preview by its title, and checks that the row click
 * starts the detail screen with that preview's ggid. The detail screen then leads to online
 * sign-up, which is filled in and submitted until the Store records it. A second test opens the
 * filter screen from the list header without logging in.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BusinessNoticeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Joins each row's texts with "|" and returns the first index whose joined text contains the
     * given text, or -1 when no row has it; only rows the adapter has already loaded are searched.
     */
    private static int rowWith(ListView lv, String text) {
        for (int i = 0; i < BusiUi.rows(lv); i++) {
            if (String.join("|", BusiUi.texts(BusiUi.row(lv, i))).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void previewDetailAndOnlineSignUp() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        BusinessNoticeActivity previews = TestSupport.start(new Intent(app, BusinessNoticeActivity.class));
        ListView lv = BusiUi.list(previews.getWindow().getDecorView(), R.id.monopoly_view_listview);
        BusiUi.waitFor(() -> rowWith(lv, "热轧资源交易预告") >= 0, 20, lv);
        shadowOf(app).clearNextStartedActivities();
        BusiUi.clickRow(lv, rowWith(lv, "热轧资源交易预告"));
        // Read without waiting: the row click starts the detail screen directly.
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        assertEquals("500001", toDetail.getStringExtra("ggid"));

        BusinessInfoActivity detail = TestSupport.start(toDetail);
        TextView pm = detail.findViewById(R.id.business_info_detail_pm);
        BusiUi.waitFor(() -> pm.getText().toString().contains("热轧"), 20, pm);
        // Lets the detail screen settle for 500 ms after its data arrives, before the sign-up
        // button is tapped.
        TestSupport.idle(500);
        detail.findViewById(R.id.business_info_detail_joinKh).performClick();
        JoinOnlineActivity signUp = TestSupport.startNext();
        ((TextView) signUp.findViewById(R.id.join_online_info_lxr)).setText("李四");
        ((TextView) signUp.findViewById(R.id.join_online_info_tel)).setText("13800138000");
        ((TextView) signUp.findViewById(R.id.join_online_info_sfzh)).setText("31011519800101123X");
        signUp.findViewById(R.id.join_online_info_joinbtn).performClick();
        // H10002 is the key under which the Store files the logged-in buyer's sign-ups; success
        // means 500001 appears in that set.
        BusiUi.waitFor(() -> Store.set(Store.get().onlineSignUps, "H10002").contains("500001"), 20, signUp.findViewById(R.id.join_online_info_joinbtn));
        // A successful sign-up closes the screen.
        TestSupport.waitUntil(signUp::isFinishing, 10);
    }

    @Test
    public void filterScreenOpensFromThePreviewList() throws Exception {
        BusinessNoticeActivity previews = TestSupport.start(new Intent(app, BusinessNoticeActivity.class));
        shadowOf(app).clearNextStartedActivities();
        previews.findViewById(R.id.header_bar_tv_more).performClick();
        BusinessNoticeSxActivity filter = TestSupport.startNext();
        // Any text on the filter screen shows that its layout was inflated.
        assertTrue(BusiUi.texts(filter.getWindow().getDecorView()).size() > 0);
    }
}
