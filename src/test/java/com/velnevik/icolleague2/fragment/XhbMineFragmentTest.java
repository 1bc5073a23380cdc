/*
 * Logs in, opens the mine tab (tab index 3) and checks its balance, score and funds screens
 * against the Store users. The first test waits for the balance and score, then taps the score
 * area until a level screen is queued, and finds the same score there. The second test goes from
 * the funds ledger to the withdrawal screen, withdraws 100, and checks that the Store balance kyye
 * fell by exactly 100 before the success dialog showed.
 */
package com.velnevik.icolleague2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.common.activity.JfScoreInfoActivity;
import com.velnevik.icolleague2.common.activity.JoinTxQyActivity;
import com.velnevik.icolleague2.common.activity.MineMoneyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class XhbMineFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Finds the Store user by userCode; a missing code fails the test with the code as its
     * message.
     */
    private static Store.User user(String code) {
        for (Store.User u : Store.get().users) {
            if (code.equals(u.userCode)) {
                return u;
            }
        }
        throw new AssertionError(code);
    }

    private static MainActivity mineTab() throws Exception {
        MainActivity main = BusiUi.main("buyer01", "Buyer@123");
        BusiUi.clickTab(main, 3);
        return main;
    }

    @Test
    public void mineTabShowsBalancesAndTheLevelPage() throws Exception {
        MainActivity main = mineTab();
        View mine = BusiUi.fragment(main, XhbMineFragment.class).getView();
        TextView kyje = mine.findViewById(R.id.mine_view_kyje);
        // The balance is ready once its text begins with the currency sign.
        TestSupport.waitUntil(() -> kyje.getText().toString().startsWith("￥"), 20);
        // The company name must match the account's name exactly.
        assertEquals("示例钢铁贸易有限公司", ((TextView) mine.findViewById(R.id.mine_view_cmplayname)).getText().toString());
        TextView score = mine.findViewById(R.id.xunhuanzhi_tv);
        // The score is ready once it is all digits.
        TestSupport.waitUntil(() -> score.getText().toString().matches("\\d+"), 20);
        shadowOf(app).clearNextStartedActivities();
        TestSupport.waitUntil(() -> { // a refresh of the tab may still be on its way: the user taps again
            mine.findViewById(R.id.xunbaozhiClick).performClick();
            // peek leaves the intent queued, so startNext below can still take it.
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 20);
        JfScoreInfoActivity level = TestSupport.startNext();
        // The level page must show the same score as the tab.
        assertTrue(String.join("|", BusiUi.texts(level.getWindow().getDecorView())).contains(score.getText().toString()));
    }

    @Test
    public void fundsLedgerAndCompanyWithdrawalLowerTheBalance() throws Exception {
        MainActivity main = mineTab();
        View mine = BusiUi.fragment(main, XhbMineFragment.class).getView();
        shadowOf(app).clearNextStartedActivities();
        mine.findViewById(R.id.mine_view_wdzj).performClick();
        MineMoneyActivity money = TestSupport.startNext();
        ListView lv = BusiUi.list(money.getWindow().getDecorView(), R.id.mine_money_view_listview);
        // At least one ledger row must load before the withdrawal screen is opened.
        TestSupport.waitUntil(() -> BusiUi.rows(lv) > 0, 20);

        money.findViewById(R.id.mine_money_tixian).performClick();
        JoinTxQyActivity withdraw = TestSupport.startNext();
        TextView card = withdraw.findViewById(R.id.join_jp_info_bankNo_qy);
        TextView amount = withdraw.findViewById(R.id.join_jp_tx_txje);
        // the limit is known once the pending amount is taken off the balance
        TestSupport.waitUntil(() -> card.getText().toString().contains("********")
                && String.valueOf(amount.getHint()).startsWith("本次最多可转出"), 20);
        // The balance is read from Store before the tap, so a value of 5000.0 must become 4900.0
        // after withdrawing 100.
        double before = user("buyer01").kyye;
        amount.setText("100");
        withdraw.findViewById(R.id.join_jp_tx_sure).performClick();
        // the server's balance changes before its answer reaches the screen's result dialog
        TestSupport.waitUntil(() -> user("buyer01").kyye == before - 100 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips) != null, 20);
        // The result dialog's tips view holds the success text.
        TextView tips = BusiUi.dialog().findViewById(R.id.dialog_tips);
        assertEquals("提交成功", tips.getText().toString());
    }
}
