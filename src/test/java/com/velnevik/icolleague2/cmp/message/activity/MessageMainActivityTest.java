/*
 * Drives the message home screen under Robolectric, logging in the buyer account before each test.
 * One test waits for the stored group room to appear in the conversation list. It then has a
 * second account post into that room through ImPeer and waits for the new text to show in the same
 * list. The other test opens the header menu popup, checks its rows in order and clicks the
 * group-creation item. Both tests start the activity through TestSupport.start and read row texts
 * from adapter views through MsgUi.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageMainActivityTest {

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    @Test
    public void listShowsStoredRoomsAndUpdatesWhenAMessageArrives() throws Exception {
        // the "mine" page's message board entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class).putExtra("title", "留言板");
        // The title extra put on the intent is what the closing assertion later finds among the
        // decor view's texts.
        MessageMainActivity main = TestSupport.start(intent);
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, "竞价交流群") >= 0, 30);

        // The nanoTime suffix makes the text unique, so a row matching it can only come from this
        // run's message and not from stored history.
        String text = "到货了吗 " + System.nanoTime();
        // try-with-resources closes the peer only after the wait, so its session lasts until the
        // list has shown the message.
        try (ImPeer peer = new ImPeer("buyer02", "Buyer@456")) {
            peer.say("c900001", text);
            TestSupport.waitUntil(() -> MsgUi.rowOf(list, text) >= 0, 30);
        }
        assertTrue(MsgUi.texts(main.getWindow().getDecorView()).contains("留言板"));
    }

    @Test
    public void theMenuButtonOpensTheMenuWhoseItemCreatesAGroup() throws Exception {
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        View more = main.findViewById(R.id.header_bar_tv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AdapterView<?> menu = MsgUi.listShowing(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "创建群组");
        // Each row is its texts, each followed by a bar, and each row ends with a newline, so this
        // one string pins both the items and their order.
        assertEquals("发起聊天|\n创建群组|\n加入群组|\n公众号|\n扫一扫|\n", MsgUi.rows(menu));
        MsgUi.click(menu, MsgUi.rowOf(menu, "创建群组"));
        // The default false makes a missing IS_CREATE extra fail, so the click must have started
        // CreateGroupChatActivity with the flag set to true.
        assertTrue(MsgSession.started(CreateGroupChatActivity.class).getBooleanExtra("IS_CREATE", false));
    }
}
