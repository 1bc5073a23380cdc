/*
 * Drives the group chat screen against an ImPeer, a second logged-in member that receives what
 * this user sends and can say things back. Each test logs in, creates the peer, opens the group
 * chat from the conversation list and waits for its history. One test sends text both ways. The
 * other sends an image through the more panel and hands a picked file back to the chat as the
 * picker's result.
 */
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

    /**
     * The other group member, created after the log-in and closed in tearDown, so each test gets
     * its own.
     */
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
        // openChat waits for the history rows and for the delayed input setup before any typing
        // starts.
        return MsgSession.openChat(TestSupport.startNext());
    }

    @Test
    public void sendTextReachesTheOtherMemberAndTheirReplyShows() throws Exception {
        ChatActivity chat = openGroupChat();
        ListView msgs = chat.findViewById(R.id.msg_listView);

        // nanoTime makes the text unique, so peer.find and rowOf match only this message and no
        // history from earlier runs.
        String text = "明天发货 " + System.nanoTime();
        EditText input = chat.findViewById(R.id.msg_et);
        input.setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        assertEquals("10001", peer.find(text).getUserId());
        // An emptied input shows the screen took the text as sent.
        assertEquals("", input.getText().toString());

        String reply = "收到 " + System.nanoTime();
        // The reply is said into the same group, so it must show in this open chat. The sent
        // text's row is checked afterwards, so both directions appear in one list.
        peer.say("c900001", reply);
        TestSupport.waitUntil(() -> MsgUi.rowOf(msgs, reply) >= 0, 30);
        assertTrue(MsgUi.rowOf(msgs, text) >= 0);
    }

    @Test
    public void sendAnImageFromTheMorePanel() throws Exception {
        ChatActivity chat = openGroupChat();
        chat.findViewById(R.id.more_cb).performClick();
        android.view.View more = chat.findViewById(R.id.more_ll);
        assertEquals(android.view.View.VISIBLE, more.getVisibility());
        // Lets the panel's grid lay out and fill before its rows are read.
        TestSupport.idle(300);
        android.widget.AdapterView<?> grid = adapterShowing(more, "图片");
        String items = MsgUi.rows(grid);
        assertTrue(items, items.contains("文件") && items.contains("名片"));
        MsgUi.click(grid, MsgUi.rowOf(grid, "图片"));
        // started drains every started activity and returns the last picker intent. That same
        // intent is passed to receiveResult, which matches it to the chat's request.
        Intent pick = MsgSession.started(me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
        // An 8 by 8 PNG written to the cache is what the picker hands back. Its path goes in a
        // list under the select_result key.
        java.io.File image = new java.io.File(chat.getCacheDir(), "goods.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(image.getAbsolutePath());
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        // Passes once the peer has any record from the sender id 10001 that carries an image
        // attachment. The limit is twice the one used for text.
        TestSupport.waitUntil(() -> peer.received.stream().anyMatch(r -> "10001".equals(r.getUserId())
                && r.getAttachment().getAttachmentType() == com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AttachmmentType.IMAGE), 60);
    }

    /** The list or grid under the view whose rows show the text. */
    private static android.widget.AdapterView<?> adapterShowing(android.view.View v, String text) {
        // Unlike MsgUi.listShowing, this does not skip hidden views.
        if (v instanceof android.widget.AdapterView && MsgUi.rowOf((android.widget.AdapterView<?>) v, text) >= 0) {
            return (android.widget.AdapterView<?>) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.AdapterView<?> a = adapterShowing(g.getChildAt(i), text);
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }
}
