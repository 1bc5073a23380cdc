/*
 * Runs the personal and company bank-card flows against the stub Store. The personal test goes
 * from recharge to the bind screen and to the bank picker, then fills in the card, the phone and
 * the SMS code that the Store recorded, and later unbinds the card from the recharge screen. The
 * company test checks the transfer tips, unbinds the account shown and binds a new one by typing
 * the bank name. Robolectric does not pass activity results back by itself, so each picker or bind
 * result is handed to the caller with receiveResult. Success is judged by polling the Store's bank
 * record for the user, not the UI.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Recharge screens, binding a card with the bank picked from the list, unbinding, and the company account. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * Card number that is bound and then expected as the user's accNO in the Store.
     */
    private static final String CARD = "6222021234567890128";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Scans the Store's users for the matching userCode and throws an AssertionError naming the
     * code when no fixture user has it.
     */
    private static Store.User user(String code) {
        for (Store.User u : Store.get().users) {
            if (code.equals(u.userCode)) {
                return u;
            }
        }
        throw new AssertionError(code);
    }

    /**
     * Casts to TextView so the same helper fills EditText fields, which extend it.
     */
    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    @Test
    public void personalMemberBindsACardWithThePickedBankAndUnbindsIt() throws Exception {
        TestSupport.login("buyer02", "Buyer@456");
        // dqye carries the balance the recharge screen shows.
        JoinCzActivity recharge = TestSupport.start(new Intent(app, JoinCzActivity.class).putExtra("dqye", "80000"));
        shadowOf(app).clearNextStartedActivities();
        recharge.findViewById(R.id.join_jp_info_bangk_layout).performClick();
        // The bind screen is opened for a result; its intent is kept so the bind screen's result
        // can be routed back to the recharge screen later.
        Intent toBind = shadowOf(recharge).getNextStartedActivityForResult().intent;
        JpCzBangkActivity bind = TestSupport.start(toBind);

        bind.findViewById(R.id.join_jp_cz_khh_layout).performClick();
        Intent toBanks = shadowOf(bind).getNextStartedActivityForResult().intent;
        // The bank picker is opened for a result in the same way, and its intent is kept for
        // receiveResult.
        JpCardInfoActivity banks = TestSupport.start(toBanks);
        ListView lv = BusiUi.list(banks.getWindow().getDecorView(), R.id.cardinfo_view_listview);
        // The bank list loads asynchronously, so the test waits for rows before clicking the first
        // bank.
        BusiUi.waitFor(() -> BusiUi.rows(lv) > 0, 20, lv);
        BusiUi.clickRow(lv, 0);
        // The picker set its result when the row was clicked; passing it here is what fills the
        // bank name on the bind screen.
        shadowOf(bind).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        String bank = ((TextView) bind.findViewById(R.id.join_jp_cz_khh)).getText().toString();
        // The field must hold a real bank name, not be empty and not show the "选择开户行" prompt it
        // starts with.
        assertTrue(bank, !bank.isEmpty() && !"选择开户行".equals(bank));

        text(bind, R.id.join_jp_cz_yhkzh, CARD);
        text(bind, R.id.join_jp_cz_tel, "13900139000");
        bind.findViewById(R.id.join_jp_cz_getcode).performClick();
        // The code request is asynchronous; the test waits until the Store has a pending code for
        // this phone, then types that code in.
        TestSupport.waitUntil(() -> Store.get().pendingSms.containsKey("13900139000"), 20);
        text(bind, R.id.join_jp_cz_telcode, Store.get().pendingSms.get("13900139000"));
        bind.findViewById(R.id.join_jp_cz_sure).performClick();
        // Binding succeeds once the Store holds the card as accNO, and khh must equal the bank
        // chosen in the picker.
        TestSupport.waitUntil(() -> CARD.equals(Store.s(user("buyer02").bank, "accNO")), 20);
        assertEquals(bank, Store.s(user("buyer02").bank, "khh"));

        // back on the recharge screen the card shows masked, and unbinding removes it
        TestSupport.waitUntil(bind::isFinishing, 10);
        // Waiting for isFinishing first ensures the bind screen has set its final result before
        // that result is delivered.
        shadowOf(recharge).receiveResult(toBind, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        TextView shown = recharge.findViewById(R.id.join_jp_info_bankNo);
        // The recharge screen shows the card masked: the leading digits stay visible and the rest
        // include asterisks.
        BusiUi.waitFor(() -> shown.getText().toString().startsWith("6222") && shown.getText().toString().contains("*"), 20, shown);
        // Lets the recharge screen settle for 400 ms before the unbind button is tapped.
        TestSupport.idle(400);
        recharge.findViewById(R.id.join_jp_info_jiebang).performClick();
        JpCzJieBangkActivity unbind = TestSupport.startNext();
        unbind.findViewById(R.id.join_jp_cz_getcode).performClick();
        TestSupport.waitUntil(() -> Store.get().pendingSms.containsKey("13900139000"), 20);
        text(unbind, R.id.join_jp_cz_telcode, Store.get().pendingSms.get("13900139000"));
        unbind.findViewById(R.id.join_jp_jiebang_sure).performClick();
        // Unbinding leaves accNO as an empty string instead of removing the record, so isEmpty is
        // the check.
        TestSupport.waitUntil(() -> Store.s(user("buyer02").bank, "accNO").isEmpty(), 20);
    }

    @Test
    public void companyRechargeShowsTheTransferInstructionsAndTheAccountIsRebound() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        // buyer01 is the company member here; its recharge screen needs only a balance extra to
        // show the transfer tips.
        JoinCzQyActivity recharge = TestSupport.start(new Intent(app, JoinCzQyActivity.class).putExtra("dqye", "500000"));
        assertTrue(((TextView) recharge.findViewById(R.id.jp_cz_qy_tips)).getText().length() > 0);

        JoinTxQyActivity account = TestSupport.start(new Intent(app, JoinTxQyActivity.class));
        TextView card = account.findViewById(R.id.join_jp_info_bankNo_qy);
        // Waits for the already bound company account to appear, masked with eight asterisks.
        BusiUi.waitFor(() -> card.getText().toString().contains("********"), 20, card);
        account.findViewById(R.id.join_jp_info_jiebang_qy).performClick();
        // No SMS code is entered for the company account; a single tap is enough to clear accNO.
        TestSupport.waitUntil(() -> Store.s(user("buyer01").bank, "accNO").isEmpty(), 20);

        // Short idle so the unbind response is handled before the bind screen is opened.
        TestSupport.idle(400);
        account.findViewById(R.id.join_jp_info_bangk_layout_qy).performClick();
        JpBangkQyActivity bind = TestSupport.startNext();
        text(bind, R.id.join_jp_cz_yhkzh, "31001234567890");
        // On the company bind screen the bank and region are typed as free text rather than picked
        // from a list.
        text(bind, R.id.join_jp_cz_khh, "示例银行上海分行");
        text(bind, R.id.join_jp_cz_dq, "上海");
        bind.findViewById(R.id.join_jp_cz_sure).performClick();
        TestSupport.waitUntil(() -> "31001234567890".equals(Store.s(user("buyer01").bank, "accNO")), 20);
    }
}
