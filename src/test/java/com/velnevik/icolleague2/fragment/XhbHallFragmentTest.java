/*
 * Drives the main screen's hall tab (tab index 2) and the bid screens it opens, then checks the
 * result in the Store singleton that holds the server's data. Most tests run hallRow, then
 * openHall, then bidScreen: log in, show the hall list, switch sub-tab if asked, wait for the
 * session's row, tap its bid button and start the screen the hall asked for. The test then types a
 * price, taps the direct button, and confirmAndWait accepts the dialog. The helpers leave main,
 * hallList and bidIntent in fields, so they must run before rowWith reads hallList or
 * receiveResult uses bidIntent.
 */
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
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.main.StartScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The bidding hall tab and the five bid screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XhbHallFragmentTest {

    /**
     * Sub-tab labels, indexed by the subTab argument; index 0 is the sub-tab the hall shows first,
     * so openHall clicks only labels 1 and 2.
     */
    private static final String[] SUB_TABS = {"公开增价", "自由报价", "反向竞价"};

    private Application app;
    /**
     * Set by hallRow, or directly in a test, before openHall reads it.
     */
    private MainActivity main;
    /**
     * The hall's list view, found again on each openHall; rowWith and the price waits read it.
     */
    private ListView hallList;
    /**
     * The intent the hall started for a result, kept so that receiveResult answers that same
     * request with the bid screen's result.
     */
    private Intent bidIntent;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /** Index of the hall row whose texts contain the text. */
    private static int rowWith(ListView lv, String text) {
        // Joining a row's texts with a bar keeps a search text from matching across two
        // neighbouring views. The first matching row wins, and -1 when none matches lets callers
        // poll until the row appears.
        for (int i = 0; i < BusiUi.rows(lv); i++) {
            if (String.join("|", BusiUi.texts(BusiUi.row(lv, i))).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Logs in as buyer01, opens the hall tab, its sub-tab, and waits for the session's row. */
    private View hallRow(int subTab, String wtid) throws Exception {
        // The default account whose sessions the tests below expect.
        return hallRow("buyer01", "Buyer@123", subTab, wtid);
    }

    private View hallRow(String user, String password, int subTab, String wtid) throws Exception {
        main = BusiUi.main(user, password);
        return openHall(subTab, wtid);
    }

    private View openHall(int subTab, String wtid) throws Exception {
        BusiUi.clickTab(main, 2);
        XhbHallFragment hall = BusiUi.fragment(main, XhbHallFragment.class);
        hallList = BusiUi.list(hall.getView(), R.id.monopoly_view_listview);
        // Sub-tab 0 is already showing, so only the other sub-tabs are clicked.
        if (subTab > 0) {
            // as a user does, once the first sub-tab has loaded
            TestSupport.waitUntil(() -> BusiUi.rows(hallList) > 0, 20);
            ((View) StartScreens.findText(hall.getView(), SUB_TABS[subTab]).getParent()).performClick();
        }
        // Rows are matched on the session label followed by wtid; the row is looked up by text
        // again for the return instead of keeping the index from the wait.
        TestSupport.waitUntil(() -> rowWith(hallList, "场次" + wtid) >= 0, 20);
        return BusiUi.row(hallList, rowWith(hallList, "场次" + wtid));
    }

    /** Taps the bid button of the session's first lot and starts the bid screen the hall asks for. */
    private <T extends Activity> T bidScreen(int subTab, String wtid, Class<T> expected) throws Exception {
        // The first bid text in the row belongs to the session's first lot. The hall starts the
        // bid screen for a result, so the intent is taken from main's shadow, not the
        // application's.
        StartScreens.findText(hallRow(subTab, wtid), "出价").performClick();
        bidIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Fails when the hall sends this session type to a different screen.
        assertEquals(expected.getName(), bidIntent.getComponent().getClassName());
        // Robolectric records a start but does not run it, so the test starts the screen itself
        // from that intent.
        return TestSupport.start(bidIntent);
    }

    /**
     * Taps the sure button of the latest dialog and waits until the bid screen finishes itself;
     * callers read Store only after that.
     */
    private static void confirmAndWait(Activity bid) {
        BusiUi.dialog().findViewById(R.id.dialog_sure_btn).performClick();
        TestSupport.waitUntil(bid::isFinishing, 20);
    }

    /**
     * Store's lots are keyed by ppid.
     */
    private static Store.Lot lot(String ppid) {
        return Store.get().lots.get(ppid);
    }

    @Test
    public void hallListsTheJoinedSessionsAndTicksTheServerClock() throws Exception {
        hallRow(0, "200001");
        View hall = BusiUi.fragment(main, XhbHallFragment.class).getView();
        // The network-settings notice stays hidden while the server answers.
        assertEquals(View.GONE, hall.findViewById(R.id.fragement_message_txt_netset).getVisibility());
        TextView clock = hall.findViewById(R.id.hall_scroll_view_webdate);
        // The clock label is filled from the server's time; the wait checks only its prefix, not a
        // value.
        TestSupport.waitUntil(() -> clock.getText().toString().startsWith("当前服务器时间"), 10);
        // Session 200002 is a free-quote session that the other tests open on sub-tab 1, so the
        // first sub-tab must not list it.
        assertEquals(-1, rowWith(hallList, "场次200002"));
    }

    @Test
    public void anExpiredSessionWhoseSilentReLoginFailsOpensTheLoginScreen() throws Exception {
        hallRow(0, "200001");
        // the server forgets its sessions, and the password was changed elsewhere meanwhile
        Store.User user = Store.get().userByLogin("buyer01");
        // Clearing the server's sessions and tokens makes the app's next request fail its session
        // check, and the changed password makes the app's automatic re-login fail too.
        Store.get().jsessions.clear();
        Store.get().tokens.clear();
        user.password = "Changed@789";
        // Switching to sub-tab 1 sends the request that meets the expired session. The finally
        // block restores the password even when the wait fails, so the user keeps the password the
        // other tests log in with.
        try {
            ((View) StartScreens.findText(BusiUi.fragment(main, XhbHallFragment.class).getView(), SUB_TABS[1]).getParent()).performClick();
            TestSupport.waitUntil(() -> {
                // nextStarted may return null, and an action-only intent has no component, so both
                // are checked before comparing the class.
                Intent next = StartScreens.nextStarted();
                return next != null && next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
            }, 20);
        } finally {
            user.password = "Buyer@123";
        }
    }

    @Test
    public void openAscendingBidRaisesThePriceOnTheServerAndTheHallShowsIt() throws Exception {
        JJGKZJActivity bid = bidScreen(0, "200001", JJGKZJActivity.class);
        Store.Lot lot = lot("300001");
        Store.Bid best = Store.get().best(lot);
        // The next valid raise is one step bjtd above the current best, or above the start price
        // qpj when nobody has bid; for example qpj 4000 and bjtd 50 with no bid give 4050.
        double expected = (best == null ? lot.qpj : best.price) + lot.bjtd;
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(Store.price(expected));
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        // Prices are compared as doubles with a 0.001 tolerance.
        assertEquals(expected, Store.get().best(lot).price, 0.001);

        // Robolectric does not deliver activity results by itself, so the bid screen's result is
        // fed back to main under the original request and the hall refreshes.
        shadowOf(main).receiveResult(bidIntent, Activity.RESULT_OK, shadowOf(bid).getResultIntent());
        TestSupport.waitUntil(() -> {
            int i = rowWith(hallList, "场次200001");
            // contains on the text list is true only when one view's whole text equals the
            // formatted price, not when the price is a substring.
            return i >= 0 && BusiUi.texts(BusiUi.row(hallList, i)).contains(Store.price(expected));
        }, 20);
    }

    @Test
    public void weightedOpenBidSendsTheItemsWeightedAverage() throws Exception {
        // Session 200007 is a weighted open-ascending session whose first lot is 300008.
        JJGKZJJQActivity bid = bidScreen(0, "200007", JJGKZJJQActivity.class);
        TextView price = bid.findViewById(R.id.hall_info_pplist_jq_price);
        // start prices 4000 × 30 and 3800 × 10 (flag2 "1" weighs by sl1)
        assertEquals("3950.00", price.getText().toString());
        // One child per item, in the order the weights use.
        ViewGroup items = bid.findViewById(R.id.hall_info_pplist_jqlist_layout);
        ((EditText) items.getChildAt(0).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4100");
        ((EditText) items.getChildAt(1).findViewById(R.id.jjdialog_jq_list_item_price)).setText("3900");
        // With 4100 × 30 and 3900 × 10 the average is (123000 + 39000) / 40 = 4050, shown with two
        // decimals.
        assertEquals("4050.00", price.getText().toString());
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        // The server records the weighted average as the bid, not either item price.
        assertEquals(4050, Store.get().best(lot("300008")).price, 0.001);
    }

    @Test
    public void freeQuoteAndWeightedFreeQuoteReachTheServer() throws Exception {
        // Free quote is sub-tab 1; session 200002 carries lot 300003.
        JJZYBJActivity free = bidScreen(1, "200002", JJZYBJActivity.class);
        ((EditText) free.findViewById(R.id.hall_info_pplist_td_number)).setText("4600");
        free.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(free);
        // myBest reads this member's own best quote, not the overall best.
        assertEquals(4600, Store.get().myBest(lot("300003"), "H10001").price, 0.001);

        JJZYBJJQActivity weighted = bidScreen(1, "200008", JJZYBJJQActivity.class);
        ViewGroup items = weighted.findViewById(R.id.hall_info_pplist_jqlist_layout);
        ((EditText) items.getChildAt(0).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4100");
        ((EditText) items.getChildAt(1).findViewById(R.id.jjdialog_jq_list_item_price)).setText("4200");
        // flag2 "0" weighs by sl2: (4100 × 10 + 4200 × 30) / 40
        assertEquals("4175.00", ((TextView) weighted.findViewById(R.id.hall_info_pplist_jq_price)).getText().toString());
        // (41000 + 126000) / 40 gives the 4175 sent as the bid.
        weighted.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(weighted);
        assertEquals(4175, Store.get().myBest(lot("300009"), "H10001").price, 0.001);
    }

    @Test
    public void reverseBidLowersThePriceOnTheServer() throws Exception {
        JJFxJJActivity bid = bidScreen(2, "200003", JJFxJJActivity.class);
        Store.Lot lot = lot("300004");
        Store.Bid best = Store.get().best(lot);
        // In a reverse auction the price falls: the offer is two steps below the current best or
        // start price, for example 4000 − 2 × 50 = 3900, and the server then reports it as the
        // best.
        double offer = (best == null ? lot.qpj : best.price) - 2 * lot.bjtd;
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(Store.price(offer));
        bid.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        confirmAndWait(bid);
        assertEquals(offer, Store.get().best(lot).price, 0.001);
    }

    @Test
    public void lotRowOpensItsItemList() throws Exception {
        View row = hallRow(0, "200001");
        // Cleared so that startNext takes the activity this click starts, not one queued earlier.
        shadowOf(app).clearNextStartedActivities();
        row.findViewById(R.id.hallinfo_list_item_ppitem).performClick();
        HallPPlistActivity items = TestSupport.startNext();
        ListView lv = BusiUi.list(items.getWindow().getDecorView(), R.id.hall_info_pplist_listView);
        // Waits for exactly the two items this lot holds; the first must carry R0001.
        TestSupport.waitUntil(() -> BusiUi.rows(lv) == 2, 20);
        assertTrue(String.join("|", BusiUi.texts(BusiUi.row(lv, 0))).contains("R0001"));
    }

    /** A bid placed by another member over the backend, as his own app would send it. */
    private static void otherMemberBids(String user, String password, String ppid, String price) throws Exception {
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        okhttp3.RequestBody empty = okhttp3.RequestBody.create(null, new byte[0]);
        String login = http.newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:8080/xhb/bsp/oauth/token?username=" + user + "&password=" + password + "&grant_type=password")
                .post(empty).build()).execute().body().string();
        String jsid = new org.json.JSONObject(login).getJSONObject("data").getString("JSESSIONID");
        String answer = http.newCall(new okhttp3.Request.Builder()
                .url("https://portal.example/xhb/busi/saveAuction.do?cjType=3&price=" + price + "&ppid=" + ppid + "&mxStr=")
                .header("cookie", "JSESSIONID=" + jsid).post(empty).build()).execute().body().string();
        // When the success text is missing, the server's answer becomes the failure message.
        assertTrue(answer, answer.contains("出价成功"));
    }

    @Test
    public void livePriceFromTheImPushReachesTheHall() throws Exception {
        // the app's message service keeps the IM connection that carries the hall's price pushes
        com.velnevik.icolleague2.cmp.message.MsgSession.startAndLogin("buyer02", "Buyer@456");
        // The message service logs in buyer02 first, so the bidder below is a different member.
        // Main is then started by its action, without BusiUi.main, and stored in the field that
        // openHall reads.
        main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        openHall(0, "200001");
        Store.Lot lot = lot("300002");
        Store.Bid best = Store.get().best(lot);
        // One step above the current best or start price, formatted as the row will show it.
        String price = Store.price((best == null ? lot.qpj : best.price) + lot.bjtd);
        otherMemberBids("buyer01", "Buyer@123", "300002", price);
        // The row can show this price only through the push, because this app sent no request for
        // it.
        BusiUi.waitFor(() -> BusiUi.texts(BusiUi.row(hallList, rowWith(hallList, "场次200001"))).contains(price), 20, hallList);
    }

    @Test
    public void quitSessionLeavesTheHall() throws Exception {
        // buyer02's quit is recorded on the session under member code H10002.
        View row = hallRow("buyer02", "Buyer@456", 1, "200002");
        StartScreens.findText(row, "退出场次").performClick();
        // The quit dialog's button is dialogSure, a different id from dialog_sure_btn in the bid
        // dialogs.
        BusiUi.dialog().findViewById(R.id.dialogSure).performClick();
        TestSupport.waitUntil(() -> Store.get().sessionByWtid("200002").quit.contains("H10002"), 20);
        // its only session gone, the free-quote sub-tab shows that there is nothing
        TextView empty = BusiUi.fragment(main, XhbHallFragment.class).getView().findViewById(R.id.empty_tips);
        BusiUi.waitFor(() -> empty.getVisibility() == View.VISIBLE && "暂无数据".equals(empty.getText().toString()), 20, hallList);
    }

    @Test
    public void entrustAndCancelEntrust() throws Exception {
        View row = hallRow(0, "200001");
        ViewGroup lots = row.findViewById(R.id.hallinfo_list_item_listView_layout);
        // Child 1 of the row's lot layout is its second lot, 300002. Its button is tapped
        // directly, so the intent is captured here instead of through bidScreen.
        lots.getChildAt(1).findViewById(R.id.hallinfo_list_item_cj).performClick();
        bidIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        JJGKZJActivity bid = TestSupport.start(bidIntent);
        Store.Lot lot = lot("300002");
        Store.Bid best = Store.get().best(lot);
        // Math.max keeps the limit above the start price even when the best bid is lower or
        // absent; for example no bid, qpj 4000 and bjtd 50 give 4000 + 150 = 4150.
        double limit = Math.max(best == null ? 0 : best.price, lot.qpj) + 3 * lot.bjtd;
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(Store.price(limit));
        // The entrust button sends the limit instead of a bid. After the dialog is confirmed, the
        // button's label turns into the cancel text.
        bid.findViewById(R.id.hall_info_pplist_td_weituo).performClick();
        BusiUi.dialog().findViewById(R.id.dialog_sure_btn).performClick();
        TextView entrustBtn = bid.findViewById(R.id.hall_info_pplist_td_weituo);
        TestSupport.waitUntil(() -> "取消委托".equals(entrustBtn.getText().toString()), 20);
        // lot.entrust is keyed by member code.
        assertTrue(lot.entrust.containsKey("H10001"));

        // back in the hall the lot offers to cancel the entrust
        bid.onBackPressed();
        // After the back press closes the screen, its result goes to main, as a bid screen's
        // result does.
        shadowOf(main).receiveResult(bidIntent, Activity.RESULT_OK, shadowOf(bid).getResultIntent());
        TestSupport.waitUntil(() -> {
            int i = rowWith(hallList, "场次200001");
            return i >= 0 && BusiUi.texts(BusiUi.row(hallList, i)).contains("取消委托");
        }, 20);
        // The row and its lot button are looked up again after the refresh instead of being taken
        // from the earlier row view.
        View fresh = BusiUi.row(hallList, rowWith(hallList, "场次200001"));
        TextView cancel = ((ViewGroup) fresh.findViewById(R.id.hallinfo_list_item_listView_layout)).getChildAt(1)
                .findViewById(R.id.hallinfo_list_item_cj);
        assertEquals("取消委托", cancel.getText().toString());
        // No dialog follows the cancel tap; the wait ends when the server drops the member's
        // entry.
        cancel.performClick();
        TestSupport.waitUntil(() -> !lot.entrust.containsKey("H10001"), 20);
    }
}
