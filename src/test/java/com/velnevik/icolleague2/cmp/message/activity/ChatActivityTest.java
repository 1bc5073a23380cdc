package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ImPeer peer;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        peer = new ImPeer("buyer02", "Buyer@456");
    }

    @After
    public void tearDown() {
        peer.close();
    }

    /** From the conversation list into the group chat. */
    private ChatActivity openGroupChat() throws Exception {
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, "竞价交流群") >= 0, 30);
        MsgUi.click(list, MsgUi.rowOf(list, "竞价交流群"));
        return MsgSession.openChat(TestSupport.startNext());
    }

    @Test
    public void sendTextReachesTheOtherMemberAndTheirReplyShows() throws Exception {
        ChatActivity chat = openGroupChat();
        ListView msgs = chat.findViewById(R.id.msg_listView);

        String text = "明天发货 " + System.nanoTime();
        EditText input = chat.findViewById(R.id.msg_et);
        input.setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        assertEquals("10001", peer.find(text).getUserId());
        assertEquals("", input.getText().toString());

        String reply = "收到 " + System.nanoTime();
        peer.say("c900001", reply);
        TestSupport.waitUntil(() -> MsgUi.rowOf(msgs, reply) >= 0, 30);
        assertTrue(MsgUi.rowOf(msgs, text) >= 0);
    }
}
