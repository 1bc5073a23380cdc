/*
 * Drives the buyer's own-contract list through two flows against the stub server's Store. The
 * first is arrival confirmation, which passes through the invoice screen and the contract detail.
 * The second is rating, which passes through the detail and the rating screen. Each test logs in,
 * starts the list and waits until the row for a given contract number has loaded. It then clicks
 * through successive activities, each taken with TestSupport.startNext, and finally checks the
 * Store rather than screen text, so the server side of each click is verified.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MineContractActivityTest {

    /**
     * Application returned by TestSupport.setUp before each test; its shadow records started
     * intents, which the tests clear and read.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Looks up a contract in the Store by its fphm field, reading the live object on each call so
     * that changes the server makes after a click are seen. An unknown number fails the test with
     * an AssertionError carrying that number.
     */
    private static JsonObject contract(String fphm) {
        for (JsonObject c : Store.get().contracts) {
            if (fphm.equals(c.get("fphm").getAsString())) {
                return c;
            }
        }
        throw new AssertionError(fphm);
    }

    /**
     * Returns the index of the first row whose texts include the given string, or -1 when no row
     * does; the waits below poll this until the rows arrive.
     */
    private static int rowWith(ListView lv, String text) {
        for (int i = 0; i < BusiUi.rows(lv); i++) {
            if (BusiUi.texts(BusiUi.row(lv, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void arrivalConfirmGoesThroughTheInvoiceAndTheDetail() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MineContractActivity list = TestSupport.start(new Intent(app, MineContractActivity.class));
        ListView lv = BusiUi.list(list.getWindow().getDecorView(), R.id.contract_view_listview);
        BusiUi.waitFor(() -> rowWith(lv, "合同号：HT2026000001") >= 0, 20, lv);
        // Clears starts recorded earlier so that the wait below fires only on the screen this
        // click opens.
        shadowOf(app).clearNextStartedActivities();
        BusiUi.row(lv, rowWith(lv, "合同号：HT2026000001")).findViewById(R.id.mine_contract_listitem_dhqr).performClick();
        // The invoice screen is started after the click rather than during it, so the test waits
        // for a recorded start before taking it.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        ContractKPOneActivity invoice = TestSupport.startNext();
        assertTrue(BusiUi.texts(invoice.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "1125.00", "增值税专用发票", "示例钢铁贸易有限公司", "91310113MA1GL0001X")));
        invoice.findViewById(R.id.sure_btn).performClick();
        ContractInfoctivity detail = TestSupport.startNext();
        TextView hth = detail.findViewById(R.id.contract_info_view_hth);
        // The detail fills its fields after starting; waiting for the contract number ensures the
        // button text checked next belongs to this contract.
        TestSupport.waitUntil(() -> hth.getText().toString().contains("HT2026000001"), 20);
        Button confirm = detail.findViewById(R.id.contract_info_view_sure_btn);
        assertEquals("到货确认", confirm.getText().toString());
        confirm.performClick();
        // Passes only once the server has set dhqr to "1" on this contract.
        TestSupport.waitUntil(() -> "1".equals(contract("HT2026000001").get("dhqr").getAsString()), 20);
    }

    @Test
    public void ratingFromTheListSendsTheStarsAndTheRemark() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MineContractActivity list = TestSupport.start(new Intent(app, MineContractActivity.class));
        ListView lv = BusiUi.list(list.getWindow().getDecorView(), R.id.contract_view_listview);
        BusiUi.waitFor(() -> rowWith(lv, "合同号：HT2026000002") >= 0, 20, lv);
        TextView rateBtn = BusiUi.row(lv, rowWith(lv, "合同号：HT2026000002")).findViewById(R.id.mine_contract_listitem_pjjy);
        assertEquals("立即评价", rateBtn.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        rateBtn.performClick();
        ContractInfoctivity detail = TestSupport.startNext();
        detail.findViewById(R.id.contract_info_view_sure_btn).performClick();
        ContractPJJYActivity rate = TestSupport.startNext();
        rate.findViewById(R.id.pjjy_view_sure_btn).performClick();
        // Submitting with no star chosen is refused at once with a toast, before anything is sent.
        assertEquals("请您至少评分一项", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) rate.findViewById(R.id.star1)).getChildAt(3).performClick();
        ((TextView) rate.findViewById(R.id.pjjy_view_edit)).setText("送货很及时");
        // The star at child index 3 of the first row was clicked above, so the stored comment must
        // carry pf 4 together with the remark.
        rate.findViewById(R.id.pjjy_view_sure_btn).performClick();
        TestSupport.waitUntil(() -> Store.get().comments.get("HT2026000002") != null, 20);
        String stored = Store.get().comments.get("HT2026000002").toString();
        assertTrue(stored, stored.contains("送货很及时") && stored.contains("\"pf\":4"));
        // Rating also marks the contract itself through its mjScore field.
        assertEquals("1", contract("HT2026000002").get("mjScore").getAsString());
    }
}
