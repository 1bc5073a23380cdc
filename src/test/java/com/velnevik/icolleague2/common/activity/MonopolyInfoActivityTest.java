/*
 * Covers the auction-session detail screen. The tests follow the seller, set a reminder, open the
 * seller's company page and the share dialog, start a chat, and join through the seller agreement
 * and the join form. Each test logs in and opens the detail for a ggid through the open helper. It
 * then clicks and waits for either screen text or the Store to change. The follow and reminder
 * checks read the Store before clicking, so they pass whichever state the seed starts in.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
public class MonopolyInfoActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Starts the detail for the given ggid and blocks until the product-name field holds real
     * text. An empty field or the literal "null" means the data has not arrived yet.
     */
    private MonopolyInfoActivity open(String ggid) throws Exception {
        Intent intent = new Intent(app, MonopolyInfoActivity.class);
        intent.putExtra("ggid", ggid);
        MonopolyInfoActivity info = TestSupport.start(intent);
        TextView pm = info.findViewById(R.id.monopoly_info_pm);
        TestSupport.waitUntil(() -> pm.getText().length() > 0 && !"null".equals(pm.getText().toString()), 20);
        return info;
    }

    @Test
    public void detailFollowsTheSellerAndSetsTheSessionReminder() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MonopolyInfoActivity info = open("100002");
        assertEquals("冷轧卷", ((TextView) info.findViewById(R.id.monopoly_info_pm)).getText().toString());
        TextView attention = info.findViewById(R.id.monopoly_info_attention_tv);
        // The follow button toggles, so the test first notes whether H10001 already follows S20002
        // and then expects the opposite.
        boolean followed = Store.set(Store.get().sellerFollows, "H10001").contains("S20002");
        info.findViewById(R.id.monopoly_info_attention).performClick();
        // If the seller was followed before, the label returns to the follow prompt; otherwise it
        // reads as followed. The assertion after checks that the Store flipped the same way.
        TestSupport.waitUntil(() -> attention.getText().toString().equals(followed ? "关注卖家" : "已关注"), 20);
        assertEquals(!followed, Store.set(Store.get().sellerFollows, "H10001").contains("S20002"));

        TextView alert = info.findViewById(R.id.monopoly_info_alert_tv);
        // The reminder toggles in the same way, keyed in the Store by 200002 rather than by the
        // ggid.
        boolean reminded = Store.set(Store.get().reminders, "H10001").contains("200002");
        info.findViewById(R.id.monopoly_info_alert).performClick();
        TestSupport.waitUntil(() -> alert.getText().toString().equals(reminded ? "提醒" : "已提醒"), 20);
        assertEquals(!reminded, Store.set(Store.get().reminders, "H10001").contains("200002"));
    }

    @Test
    public void storeOpensTheSellersCompanyPageAndShareOffersTheTargets() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MonopolyInfoActivity info = open("100001");
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.monopoly_info_store).performClick();
        // The store button starts the company page at once, so its intent is read without waiting,
        // and the seller name it carries is checked.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CompanyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("示例钢铁股份有限公司", next.getStringExtra("seller"));
        CompanyInfoActivity company = TestSupport.start(next);
        assertTrue(BusiUi.texts(company.getWindow().getDecorView()).contains("示例钢铁股份有限公司"));

        info.findViewById(R.id.monopoly_info_share).performClick();
        // Share opens a dialog whose layout contains a tv_wechat view.
        assertNotNull(BusiUi.dialog().findViewById(R.id.tv_wechat));
    }

    @Test
    public void chatWithTheSellerOpensThePublicAccountChat() throws Exception {
        TestSupport.login("buyer01", "Buyer@123");
        MonopolyInfoActivity info = open("100001");
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.monopoly_info_chat).performClick();
        // Opening the chat needs a server round trip, so the start is awaited before its intent is
        // read.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertTrue(chat.getBooleanExtra("isChatRoomExist", false));
        assertNotNull(chat.getStringExtra("chatId"));
    }

    @Test
    public void joiningGoesThroughTheSellerAgreementAndTheDepositCheck() throws Exception {
        // This test logs in as the second buyer, unlike the other tests.
        TestSupport.login("buyer02", "Buyer@456");
        MonopolyInfoActivity info = open("100004");
        TestSupport.idle(500);
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.monopoly_info_joinJp).performClick();
        Intent toMjxy = shadowOf(app).getNextStartedActivity();
        assertEquals(MjxyActivity.class.getName(), toMjxy.getComponent().getClassName());
        // Joining goes first to the seller agreement, carrying the wtid 200004 that belongs to
        // ggid 100004.
        assertEquals("200004", toMjxy.getStringExtra("wtid"));

        MjxyActivity mjxy = TestSupport.start(toMjxy);
        mjxy.findViewById(R.id.mjxy_sure_btn).performClick();
        JoinAuctionActivity join = TestSupport.startNext();
        TextView kyje = join.findViewById(R.id.join_jp_info_kyje);
        // The available balance appears with a currency sign once it has loaded; waiting for it
        // ensures the form's data is in place before the fields are filled and submitted.
        TestSupport.waitUntil(() -> kyje.getText().toString().startsWith("￥"), 20);
        ((TextView) join.findViewById(R.id.join_jp_info_name)).setText("李四");
        ((TextView) join.findViewById(R.id.join_jp_info_tel)).setText("13800138000");
        ((android.widget.CheckBox) join.findViewById(R.id.join_jp_info_cb)).setChecked(true);
        join.findViewById(R.id.join_jp_info_joinbtn).performClick();
        // A one-element array lets the lambda hand the found tips view out to the assertion below.
        TextView[] tips = new TextView[1];
        TestSupport.waitUntil(() -> (tips[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips)) != null, 20);
        assertEquals("参加竞价成功，请到竞价大厅参与竞价", tips[0].getText().toString());
        // Besides the success dialog, the join must also be recorded in the Store under H10002.
        TestSupport.waitUntil(() -> Store.set(Store.get().joins, "H10002").contains("200004"), 20);
    }
}
