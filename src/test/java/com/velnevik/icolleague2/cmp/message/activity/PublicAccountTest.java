/*
 * Walks through a public account, starting from the account list: following it, using its chat
 * menu, reading its history and unfollowing it. accounts starts the account list screen and waits
 * for its adapter to fill, and articles flattens the nested list inside each history row into
 * text. The test follows the account from its detail page and takes the chat intent that page
 * started. It checks the web page a menu item asks for and opens the account's detail again from
 * the chat header. It checks the order of the history, then unfollows and checks that the stored
 * room is gone and the account is offered again.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A followed public account: its chat's menu, its history, then unfollowing it from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    /**
     * Starts a new list screen on each call and waits until its adapter is set and non-empty, so
     * callers can search the rows right away.
     */
    private static ListView accounts() throws Exception {
        BusinessNoActivity screen = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), BusinessNoActivity.class));
        ListView list = screen.findViewById(R.id.contact_listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30);
        return list;
    }

    /** The articles the history rows show, row by row. */
    private static String articles(ListView sent) {
        StringBuilder sb = new StringBuilder();
        // The adapter is checked before each count, so a list with no adapter yields an empty
        // string instead of throwing.
        for (int i = 0; sent.getAdapter() != null && i < sent.getAdapter().getCount(); i++) {
            ListView inner = sent.getAdapter().getView(i, null, sent).findViewById(R.id.listView);
            // Rows without an inner list add nothing, and each inner list's rows are appended in
            // row order, so a title's position in the result follows its row.
            sb.append(inner == null ? "" : MsgUi.rows(inner));
        }
        return sb.toString();
    }

    @Test
    public void theMenuOpensItsPageAndUnfollowingRemovesTheChat() throws Exception {
        ListView list = accounts();
        MsgUi.click(list, MsgUi.rowOf(list, "示例特钢有限公司"));
        BusinessNoDetailActivity detail = TestSupport.startNext();
        TestSupport.waitUntil(() -> MsgUi.texts(detail.findViewById(R.id.public_account_des_tv)).contains("资源动态"), 30);
        detail.findViewById(R.id.public_account_attention_btn).performClick();
        // Following the account ends the detail page. The chat it started is then taken from the
        // shadow's recorded starts, and its chat id is kept for the check after unfollowing.
        TestSupport.waitUntil(detail::isFinishing, 30);
        Intent open = shadowOf(detail).getNextStartedActivity();
        String chatId = open.getStringExtra("chatId");
        ChatActivity chat = TestSupport.start(open);

        TestSupport.waitUntil(() -> MsgUi.find(chat.findViewById(R.id.menu_layout), "竞价公告") != null, 30);
        MsgUi.clickText(chat.findViewById(R.id.menu_layout), "竞价公告");
        // The menu item starts its page for a result, and the browser settings travel with it as a
        // serializable extra.
        Intent page = shadowOf(chat).getNextStartedActivityForResult().intent;
        EMMBrowserSettings web = (EMMBrowserSettings) page.getSerializableExtra("ic_browser_settings");
        assertEquals("http://www.server.example:8080/pn/pn1002/notices", web.getUrl());
        assertEquals("竞价公告", web.getTitle());

        TestSupport.idle(400);  // back from the page (the screen ignores a second start within 300 ms)
        chat.findViewById(R.id.header_bar_btn_more).performClick();
        BusinessNoDetailActivity mine = TestSupport.start(MsgSession.started(BusinessNoDetailActivity.class));
        // The cancel view being shown is the sign that the detail page has loaded for the followed
        // account.
        TestSupport.waitUntil(() -> mine.findViewById(R.id.public_account_cancel_tv).isShown(), 30);
        assertEquals("进入公众号", ((android.widget.TextView) mine.findViewById(R.id.public_account_detail)).getText().toString());
        mine.findViewById(R.id.public_account_history_layout).performClick();
        BusinessNoHistoryMsgActivity history = TestSupport.startNext();
        // The history list is a PullToRefreshListView, and its rows live in the inner refreshable
        // ListView.
        ListView sent = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.listView)).getRefreshableView();
        TestSupport.waitUntil(() -> articles(sent).contains("冷轧卷板本周到货"), 30);
        // indexOf gives -1 for a missing title, so the check also fails if the second title is
        // absent; the failure message is the whole flattened text.
        assertTrue(articles(sent), articles(sent).indexOf("冷轧卷板本周到货") < articles(sent).indexOf("十二月资源预告"));
        history.finish();

        mine.findViewById(R.id.public_account_cancel_tv).performClick();
        TestSupport.waitUntil(mine::isFinishing, 30);
        // Either no room at all, or a room object with a null chat id, counts as removed from the
        // local database.
        assertTrue(ChatDBUtil.getInstance().queryChatRoomById(chatId) == null
                || ChatDBUtil.getInstance().queryChatRoomById(chatId).getChatId() == null);
        ListView again = accounts();  // offered again among the accounts not followed
        TestSupport.waitUntil(() -> MsgUi.rowOf(again, "示例特钢有限公司") >= 0, 30);
    }
}
