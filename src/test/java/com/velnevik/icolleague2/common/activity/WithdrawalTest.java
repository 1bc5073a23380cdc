/*
 * A personal member's withdrawal is driven from the mine tab through the money screen to the
 * withdrawal form, against buyer02's record in the Store. The main test writes a bound card onto
 * that record. It then tries an amount above the balance, a wrong SMS code and finally the code
 * the server issued, checking that the balance drops only on the last try. The second test checks
 * that a non-numeric amount is refused on the screen itself.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.fragment.XhbMineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** A personal member withdraws to his bound card with the SMS code; the server's balance goes down. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Finds buyer02 in the Store's user list; the tests read kyye on this same object to see what
     * the server did to the balance.
     */
    private static Store.User buyer02() {
        for (Store.User u : Store.get().users) {
            if ("buyer02".equals(u.userCode)) {
                return u;
            }
        }
        throw new AssertionError("buyer02");
    }

    /** buyer02's withdrawal screen, opened from 我的资金 on the mine tab. */
    private JoinTxActivity openWithdrawal() throws Exception {
        // Logs in and opens the main screen, then switches to the tab at index 3, whose fragment
        // holds the money entry.
        MainActivity main = BusiUi.main("buyer02", "Buyer@456");
        BusiUi.clickTab(main, 3);
        shadowOf(app).clearNextStartedActivities();
        BusiUi.fragment(main, XhbMineFragment.class).getView().findViewById(R.id.mine_view_wdzj).performClick();
        MineMoneyActivity money = TestSupport.startNext();
        money.findViewById(R.id.mine_money_tixian).performClick();
        return TestSupport.startNext();
    }

    /**
     * Puts text into a field of the withdrawal screen, by view id.
     */
    private static void text(JoinTxActivity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void personalWithdrawalLowersTheBalance() throws Exception {
        Store.User me = buyer02();
        // The card fields are written straight onto the server's record, so the withdrawal screen
        // finds a bound card without going through binding.
        me.bank.addProperty("accNO", "6222021234567890128"); // a card bound before (BankCardTest binds one)
        me.bank.addProperty("bankPhone", "13900139001");
        me.bank.addProperty("khh", "示例银行");
        JoinTxActivity withdraw = openWithdrawal();
        TextView card = withdraw.findViewById(R.id.join_jp_info_bankNo);
        // The card number is shown masked as its first four and last four digits with eight
        // asterisks between, for example 6222021234567890128 as 6222********0128.
        BusiUi.waitFor(() -> "6222********0128".equals(card.getText().toString()), 20, card);

        double before = me.kyye;
        // One more than the whole-number part of the balance exceeds the balance; for example,
        // 500.5 gives 501. The screen refuses that amount at once with a toast.
        text(withdraw, R.id.join_jp_tx_txje, String.valueOf((long) before + 1));
        text(withdraw, R.id.join_jp_cz_telcode, "000000");
        withdraw.findViewById(R.id.join_jp_tx_sure).performClick();
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.join_jp_cz_getcode).performClick();
        // Asking for a code makes the server keep a pending code under the card's phone number.
        TestSupport.waitUntil(() -> Store.get().pendingSms.containsKey("13900139001"), 20);
        text(withdraw, R.id.join_jp_tx_txje, "200");
        withdraw.findViewById(R.id.join_jp_tx_sure).performClick(); // the code typed is wrong
        BusiUi.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()), 20, card);
        // The wrong code leaves the server's balance exactly as before.
        assertEquals(before, me.kyye, 0.001);

        // The right code is read back from the server's pending SMS map.
        text(withdraw, R.id.join_jp_cz_telcode, Store.get().pendingSms.get("13900139001"));
        withdraw.findViewById(R.id.join_jp_tx_sure).performClick();
        // the server's balance changes before its answer reaches the screen's result dialog
        TestSupport.waitUntil(() -> me.kyye == before - 200 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips) != null, 20);
        // The result dialog's tips text must confirm the submission.
        assertEquals("提交成功", ((TextView) BusiUi.dialog().findViewById(R.id.dialog_tips)).getText().toString());
    }

    @Test
    public void anAmountThatIsNotANumberIsRefusedWithAToast() throws Exception {
        JoinTxActivity withdraw = openWithdrawal();

        // A lone dot is not a number, so the amount is refused with a toast and the screen stays
        // open.
        text(withdraw, R.id.join_jp_tx_txje, ".");
        text(withdraw, R.id.join_jp_cz_telcode, "000000");
        withdraw.findViewById(R.id.join_jp_tx_sure).performClick();
        assertEquals("提现金额格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
    }
}
