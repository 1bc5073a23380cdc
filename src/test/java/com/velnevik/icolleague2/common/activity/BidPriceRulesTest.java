/*
 * Checks the price rules that the bid screens apply before anything is sent. Each test launches a
 * screen with a lot parsed from JSON, types a price and clicks either the direct-bid or the
 * entrust button. tryPrice returns the toast that click raised, or null when the input passed and
 * a dialog appeared instead. The last test logs in and confirms a bid, so the request reaches the
 * stub server and its refusal appears as a toast.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The price checks of the bid screens before anything is sent, and the server's refusal shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class BidPriceRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /** A lot as the hall's competitiveList gives it. */
    private static HallJjListBean.Pplist lot(String ppid, String qpj, String bjtd, String dqj) {
        String json = "{\"data\":[{\"pplist\":[{\"ppid\":\"" + ppid + "\",\"fullPpid\":\"" + ppid + "\",\"pm\":\"热轧卷板\",\"zzl\":\"10\","
                + "\"jjdw\":\"吨\",\"qpj\":\"" + qpj + "\",\"bjtd\":\"" + bjtd + "\",\"dqj\":\"" + dqj + "\",\"bpfs\":\"1\","
                + "\"jjzt\":\"3\",\"flag2\":\"1\",\"bjjt\":\"落后\"}]}]}";
        return new Gson().fromJson(json, HallJjListBean.class).data.get(0).pplist.get(0);
    }

    /**
     * Passes the lot as the "items" extra together with the status and end-time texts the bid
     * screen displays.
     */
    private <T extends Activity> T screen(Class<T> cls, HallJjListBean.Pplist lot) throws Exception {
        Intent intent = new Intent(app, cls);
        intent.putExtra("items", lot);
        intent.putExtra("jjtypeStr", "竞价中");
        intent.putExtra("datetvStr", "结束时间：12月17日 18:00");
        return TestSupport.start(intent);
    }

    /**
     * Resets toasts first, so a null return means this click raised no toast.
     */
    private static String tryPrice(Activity bid, String price, int button) {
        ShadowToast.reset();
        ((EditText) bid.findViewById(R.id.hall_info_pplist_td_number)).setText(price);
        bid.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openAscendingChecksFloorStepAndEntrustMargin() throws Exception {
        JJGKZJActivity bid = screen(JJGKZJActivity.class, lot("309991", "1000", "50", ""));
        // With no current price, the price field is prefilled with the floor plus one step: 1000 +
        // 50 gives 1050.0.
        assertEquals("1050.0", ((TextView) bid.findViewById(R.id.hall_info_pplist_td_number)).getText().toString());
        assertEquals("不能小于起拍价", tryPrice(bid, "990", R.id.hall_info_pplist_td_zhijie));
        // 990 is below the floor of 1000; 1020 is above it, but (1020 − 1000) / 50 = 0.4 is not a
        // whole number of steps.
        assertEquals("请按梯度倍数的价格出价", tryPrice(bid, "1020", R.id.hall_info_pplist_td_zhijie));
        // An entrust must be at least two steps above the floor, 1000 + 2 × 50 = 1100, so 1050 is
        // refused; 1130 clears that but is 2.6 steps.
        assertEquals("请委托至少超过起拍价两个梯度的价格", tryPrice(bid, "1050", R.id.hall_info_pplist_td_weituo));
        assertEquals("请按梯度倍数的价格委托", tryPrice(bid, "1130", R.id.hall_info_pplist_td_weituo));
        // more than twice the start price: a warning before the confirmation
        assertEquals(null, tryPrice(bid, "2050", R.id.hall_info_pplist_td_zhijie));
        assertEquals("您的出价已高出起拍价的50%，确认出价吗？",
                ((TextView) BusiUi.dialog().findViewById(R.id.dialog_tips)).getText().toString());

        JJGKZJActivity withBid = screen(JJGKZJActivity.class, lot("309992", "1000", "50", "1200"));
        // With a current price of 1200 the prefill is the current price plus one step, 1250.0, and
        // the floor becomes the current price.
        assertEquals("1250.0", ((TextView) withBid.findViewById(R.id.hall_info_pplist_td_number)).getText().toString());
        // 1200 equals the current price and is still refused, so the check needs a price above it;
        // for an entrust the bar is 1200 + 100 = 1300.
        assertEquals("不能小于当前价", tryPrice(withBid, "1200", R.id.hall_info_pplist_td_zhijie));
        assertEquals("请委托至少超过当前价格两个梯度的价格", tryPrice(withBid, "1250", R.id.hall_info_pplist_td_weituo));
    }

    @Test
    public void reverseAndFreeQuoteKeepToTheStartPrice() throws Exception {
        JJFxJJActivity reverse = screen(JJFxJJActivity.class, lot("309993", "2600", "10", ""));
        // On the reverse screen the start price is a ceiling: 2700 is above 2600 and is refused.
        assertEquals("不能大于起拍价", tryPrice(reverse, "2700", R.id.hall_info_pplist_td_zhijie));
        JJZYBJActivity free = screen(JJZYBJActivity.class, lot("309994", "4500", "10", ""));
        assertEquals("不能小于起拍价", tryPrice(free, "4400", R.id.hall_info_pplist_td_zhijie));
    }

    @Test
    public void freeQuoteSubmitsOwnEarlierBidAsPrefilled() throws Exception {
        HallJjListBean.Pplist lot = lot("309995", "1000", "10", "");
        // myprice holds the buyer's earlier bid on this lot.
        lot.myprice = "1234"; // as the hall gives an earlier own bid
        JJZYBJActivity free = screen(JJZYBJActivity.class, lot);
        ShadowToast.reset();
        free.findViewById(R.id.hall_info_pplist_td_zhijie).performClick();
        // Without typing anything, the click raises no toast and the confirmation dialog shows the
        // earlier bid formatted as a double.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("1234.0", ((TextView) BusiUi.dialog().findViewById(R.id.hall_info_pplist_myprice)).getText().toString());
    }

    @Test
    public void serverRefusalOfAnUnjoinedSessionIsShown() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        // Lot 300004 is one the stub server refuses for this buyer, and the price passes the local
        // rules, so the refusal can only come from the server.
        JJFxJJActivity free = screen(JJFxJJActivity.class, lot("300004", "2600", "10", ""));
        tryPrice(free, "2500", R.id.hall_info_pplist_td_zhijie);
        // Confirming the dialog is what sends the bid request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        TestSupport.waitUntil(() -> "您未参加该场次，不能出价".equals(ShadowToast.getTextOfLatestToast()), 20);
        // After the refusal the bid screen stays open.
        assertTrue(!free.isFinishing());
    }
}
