/*
 * Covers joining a group from both sides: asking to join a group found by search, and the owner
 * accepting a join request from the system notices. A peer under the seller's account plays the
 * other side, creating the group or sending the request, and the records it receives are what the
 * first test checks. The local rowOf matches notice rows by the content of each adapter item
 * rather than by the text shown.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding and joining a group, and answering a request to join one's own group from the system notices. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    private ImPeer seller;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        seller = new ImPeer("seller01", "Seller@123");
    }

    @After
    public void tearDown() {
        seller.close();
    }

    @Test
    public void findAGroupAndAskToJoinIt() throws Exception {
        String title = "卷板现货群" + System.nanoTime() % 100000;
        // The seller creates the group under a unique title so the search finds only this one.
        String chatId = seller.createGroup(title);

        // the conversation list's menu: 加入群组
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        main.findViewById(R.id.header_bar_tv_more).performClick();
        // listShowing returns the popup's list that holds the entry, and the entry is then clicked
        // by its row.
        android.widget.AdapterView<?> menu = MsgUi.listShowing(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "加入群组");
        MsgUi.click(menu, MsgUi.rowOf(menu, "加入群组"));
        SearchColleagueListActivity find = TestSupport.start(MsgSession.started(SearchColleagueListActivity.class));
        EditText kw = find.findViewById(R.id.search_et);
        // The first keyword is expected to find nothing, which checks the empty view and its text.
        kw.setText("铝锭群xyz");
        // The search runs through the editor action, as it would from the keyboard's search key.
        kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView none = find.findViewById(R.id.empty_view);
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE, 30);
        assertEquals("没有找到相关结果", none.getText().toString());
        kw.setText(title);
        kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = find.findViewById(R.id.msg_lv);
        TestSupport.waitUntil(() -> MsgUi.rowOf(found, title) >= 0, 30);
        MsgUi.click(found, MsgUi.rowOf(found, title));
        AddGroupChatInfoActivity info = TestSupport.startNext();
        // The join screen loads the group's name before its button is used.
        TestSupport.waitUntil(() -> MsgUi.texts(info.findViewById(R.id.group_name_tv)).contains(title), 30);

        info.findViewById(R.id.add_group_btn).performClick();
        VerifyMsgActivity verify = TestSupport.startNext();
        ((EditText) verify.findViewById(R.id.verify_et)).setText("我是张三，想了解现货");
        verify.findViewById(R.id.header_bar_tv_more).performClick();
        // The peer is matched on the start of the verification text.
        TestSupport.waitUntil(() -> seller.find("我是张三") != null, 30);
        MessageRecord apply = seller.find("我是张三");
        assertEquals(MessageRecord.Type.Apply, apply.getType());
        assertTrue(apply.getContent().contains("\"chatId\":\"" + chatId + "\""));  // a system notice naming the group
        // The request is sent as user 10001, the app's account.
        assertEquals("10001", apply.getUserId());
    }

    @Test
    public void acceptARequestToJoinFromTheSystemNotices() throws Exception {
        String title = "询价群" + System.nanoTime() % 100000;
        String chatId;
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            // The app's own account creates the group, so its notices receive the request.
            chatId = me.createGroup(title);
        }
        String text = "王五申请入群" + System.nanoTime() % 100000;
        seller.apply(chatId, text);

        // The test waits for the notice in the local message database before the screen is opened,
        // so the list loads it. String.valueOf turns null content into the text "null" instead of
        // throwing.
        TestSupport.waitUntil(() -> com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil.getInstance()
                .querySysMessageList().stream().anyMatch(m -> String.valueOf(m.getContent()).contains(text)), 30);  // the notice has come
        // the screen the conversation list's system-notice row opens
        SysInfoListActivity notices = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SysInfoListActivity.class));
        ListView rows = notices.findViewById(R.id.list);
        TestSupport.waitUntil(() -> rowOf(rows, text) >= 0, 30);
        int row = rowOf(rows, text);
        rows.setSelection(row);
        // Only rows on screen are children of the list. For example, row 12 with first visible
        // position 10 is child 2.
        TestSupport.waitUntil(() -> row >= rows.getFirstVisiblePosition() && row <= rows.getLastVisiblePosition(), 10);
        View item = rows.getChildAt(row - rows.getFirstVisiblePosition());
        // The click carries the row's adapter id, as a real tap would.
        rows.performItemClick(item, row, rows.getAdapter().getItemId(row));
        SysInfoDetailActivity detail = TestSupport.startNext();
        detail.findViewById(R.id.sysmsg_accept_btn).performClick();
        // Accepting must make the seller receive a JoinChat record in the group.
        TestSupport.waitUntil(() -> seller.received.stream().anyMatch(r -> r.getChatId().equals(chatId)
                && r.getType() == MessageRecord.Type.JoinChat), 30);
        // The row is looked up again by its text and rebuilt through getView until it shows the
        // accepted label.
        TestSupport.waitUntil(() -> MsgUi.texts(rows.getAdapter().getView(rowOf(rows, text), null, rows)).contains("已接受"), 30);
    }

    /** The notice row whose request carries the text. */
    private static int rowOf(ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The first matching row wins, and -1 means none matches. Null content is matched as
            // the text "null".
            if (String.valueOf(((MessageUiVo) rows.getAdapter().getItem(i)).getContent()).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
