package com.velnevik.icolleague2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.common.activity.HallPPlistActivity;
import com.velnevik.icolleague2.common.activity.JJFxJJActivity;
import com.velnevik.icolleague2.common.activity.JJGKZJActivity;
import com.velnevik.icolleague2.common.activity.JJGKZJJQActivity;
import com.velnevik.icolleague2.common.activity.JJZYBJActivity;
import com.velnevik.icolleague2.common.activity.JJZYBJJQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The bidding hall tab and the five bid screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XhbHallFragmentTest {

    private static final int[] SUB_TABS = {R.id.contract_tabs_all, R.id.contract_tabs_zxz, R.id.contract_tabs_ywc};

    private Application app;
    private MainActivity main;
    private ListView hallList;
    private Intent bidIntent;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /** Index of the hall row whose texts contain the text. */
    private static int rowWith(ListView lv, String text) {
        for (int i = 0; i < BusiUi.rows(lv); i++) {
            if (String.join("|", BusiUi.texts(BusiUi.row(lv, i))).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Logs in as buyer01, opens the hall tab, its sub-tab, and waits for the session's row. */
    private View hallRow(int subTab, String wtid) throws Exception {
        main = BusiUi.main("buyer01", "Buyer@123");
        BusiUi.clickTab(main, 2);
        XhbHallFragment hall = BusiUi.fragment(main, XhbHallFragment.class);
        hallList = BusiUi.list(hall.getView(), R.id.monopoly_view_listview);
        if (subTab > 0) {
            // as a user does, once the first sub-tab has loaded
            TestSupport.waitUntil(() -> BusiUi.rows(hallList) > 0, 20);
            hall.getView().findViewById(SUB_TABS[subTab]).performClick();
        }
        TestSupport.waitUntil(() -> rowWith(hallList, "场次" + wtid) >= 0, 20);
        return BusiUi.row(hallList, rowWith(hallList, "场次" + wtid));
    }

    /** Taps the bid button of the session's first lot and starts the bid screen the hall asks for. */
    private <T extends Activity> T bidScreen(int subTab, String wtid, Class<T> expected) throws Exception {
        View row = hallRow(subTab, wtid);
        row.findViewById(R.id.hallinfo_list_item_cj).performClick();
        bidIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), bidIntent.getComponent().getClassName());
        return TestSupport.start(bidIntent);
    }

    private static void confirmAndWait(Activity bid) {
        BusiUi.dialog().findViewById(R.id.dialog_sure_btn).performClick();
        TestSupport.waitUntil(bid::isFinishing, 20);
    }

    private static Store.Lot lot(String ppid) {
        return Store.get().lots.get(ppid);
    }

    @Test
    public void hallListsTheJoinedSessionsAndTicksTheServerClock() throws Exception {
        hallRow(0, "200001");
        TextView clock = BusiUi.fragment(main, XhbHallFragment.class).getView().findViewById(R.id.hall_scroll_view_webdate);
        TestSupport.waitUntil(() -> clock.getText().toString().startsWith("当前服务器时间"), 10);
        assertEquals(-1, rowWith(hallList, "场次200002"));
    }

    @Test
    public void openAscendingBidRaisesThePriceOnTheServerAndTheHallShowsIt() throws Exception {
        JJGKZJActivity bid = bidScreen(0, "200001", JJGKZJActivity.class);
        Store.Lot lot = lot("300001");
        Store.Bid best = Store.get().best(lot);
        double expected = (best == null ? lot.qpj : best.price) + lot.bjtd;
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(Store.price(expected));
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        assertEquals(expected, Store.get().best(lot).price, 0.001);

        shadowOf(main).receiveResult(bidIntent, Activity.RESULT_OK, shadowOf(bid).getResultIntent());
        TestSupport.waitUntil(() -> {
            int i = rowWith(hallList, "场次200001");
            return i >= 0 && BusiUi.texts(BusiUi.row(hallList, i)).contains(Store.price(expected));
        }, 20);
    }

    @Test
    public void weightedOpenBidSendsTheItemsWeightedAverage() throws Exception {
        JJGKZJJQActivity bid = bidScreen(0, "200007", JJGKZJJQActivity.class);
        TextView price = bid.findViewById(R.id.hall_info_pplist_jq_price);
        // start prices 4000 × 30 and 3800 × 10 (flag2 "1" weighs by sl1)
        assertEquals("3950.00", price.getText().toString());
        ViewGroup items = bid.findViewById(R.id.hall_info_pplist_jqlist_layout);
        ((EditText) items.getChildAt(0).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4100");
        ((EditText) items.getChildAt(1).findViewById(R.id.jjdialog_jq_list_item_price)).setText("3900");
        assertEquals("4050.00", price.getText().toString());
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        assertEquals(4050, Store.get().best(lot("300008")).price, 0.001);
    }

    @Test
    public void freeQuoteAndWeightedFreeQuoteReachTheServer() throws Exception {
        JJZYBJActivity free = bidScreen(1, "200002", JJZYBJActivity.class);
        ((EditText) free.findViewById(R.id.hall_info_pplist_td_number)).setText("4600");
        free.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(free);
        assertEquals(4600, Store.get().myBest(lot("300003"), "H10001").price, 0.001);

        JJZYBJJQActivity weighted = bidScreen(1, "200008", JJZYBJJQActivity.class);
        ViewGroup items = weighted.findViewById(R.id.hall_info_pplist_jqlist_layout);
        ((EditText) items.getChildAt(0).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4100");
        ((EditText) items.getChildAt(1).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4200");
        // flag2 "0" weighs by sl2: (4100 × 10 + 4200 × 30) / 40
        assertEquals("4175.00", ((TextView) weighted.findViewById(R.id.hall_info_pplist_jq_price)).getText().toString());
        weighted.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(weighted);
        assertEquals(4175, Store.get().myBest(lot("300009"), "H10001").price, 0.001);
    }

    @Test
    public void reverseBidLowersThePriceOnTheServer() throws Exception {
        JJFxJJActivity bid = bidScreen(2, "200003", JJFxJJActivity.class);
        Store.Lot lot = lot("300004");
        Store.Bid best = Store.get().best(lot);
        double offer = (best == null ? lot.qpj : best.price) - 2 * lot.bjtd;
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(Store.price(offer));
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        assertEquals(offer, Store.get().best(lot).price, 0.001);
    }

    @Test
    public void lotRowOpensItsItemList() throws Exception {
        View row = hallRow(0, "200001");
        shadowOf(app).clearNextStartedActivities();
        row.findViewById(R.id.hallinfo_list_item_ppitem).performClick();
        HallPPlistActivity items = TestSupport.startNext();
        ListView lv = BusiUi.list(items.getWindow().getDecorView(), R.id.hall_info_pplist_listView);
        TestSupport.waitUntil(() -> BusiUi.rows(lv) == 2, 20);
        assertTrue(String.join("|", BusiUi.texts(BusiUi.row(lv, 0))).contains("R0001"));
    }
}
