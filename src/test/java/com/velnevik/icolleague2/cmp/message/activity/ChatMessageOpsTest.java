/*
 * Checks what the long-press menu does to a message this account sent in a group chat, using the
 * Robolectric runner. An ImPeer built from a second account's credentials plays the other member
 * and shows what reached it. Each test sends a text with a unique suffix through sendAndLongPress,
 * which waits for the peer to receive it and for the row's spinner to clear before opening the
 * menu. The test then clicks a menu entry by its label. setUp logs in and opens the chat before
 * any field is used, and tearDown closes the peer.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import static org.robolectric.Shadows.shadowOf;

/** Long-press operations on a message of one's own in the group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageOpsTest {

    private ImPeer peer;
    private ChatActivity chat;
    private ListView msgs;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        peer = new ImPeer("buyer02", "Buyer@456");
        // The chat is opened by its id through the intent. openChat takes the activity that
        // TestSupport.start launched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true);
        chat = MsgSession.openChat(TestSupport.start(intent));
        msgs = chat.findViewById(R.id.msg_listView);
    }

    @After
    public void tearDown() {
        peer.close();
    }

    /** Sends the text, waits until the other member has it and its row no longer shows the sending spinner, and long-presses it. */
    private PopupWindow sendAndLongPress(String text) {
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        // The test waits for delivery to the peer first, so the menu acts on a message the server
        // already holds.
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        TestSupport.waitUntil(() -> MsgUi.rowOf(msgs, text) >= 0, 10);
        TestSupport.waitUntil(() -> {
            // The selection is set again on every poll because only rows on screen are children of
            // the ListView.
            msgs.setSelection(MsgUi.rowOf(msgs, text)); // the user scrolls to it
            View row = MsgUi.find(msgs, text);
            // MsgUi.find returns a view somewhere inside the row. Climbing parents until the
            // list's direct child reaches the row that owns the spinner. A null ends the loop, and
            // the poll returns false and tries again.
            while (row != null && row.getParent() != msgs) {
                row = (View) row.getParent();
            }
            return row != null && row.findViewById(R.id.sendtextprogressbar).getVisibility() != View.VISIBLE;
        }, 20);
        MsgUi.find(msgs, text).performLongClick();
        // The menu is the latest popup the application shadow recorded. If the long press opened
        // none, the assert fails the test.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        return menu;
    }

    @Test
    public void retractTakesTheMessageBackFromTheOtherMember() throws Exception {
        // The nanoTime suffix makes the text unique, so find matches only this run's message.
        String text = "报价有误 " + System.nanoTime();
        PopupWindow menu = sendAndLongPress(text);
        // The id is read from the peer's copy before the retract, so the later notice can be
        // matched against it.
        String msgId = peer.find(text).getMsgId();
        MsgUi.clickText(menu.getContentView(), "撤回");
        // The peer must hold a record found by the text DEL_MESSAGE whose content names the id.
        // find is called twice, and both calls must return it.
        TestSupport.waitUntil(() -> peer.find("DEL_MESSAGE") != null && peer.find("DEL_MESSAGE").getContent().contains(msgId), 30);
        TestSupport.waitUntil(() -> MsgUi.find(msgs, text) == null, 30);
    }

    @Test
    public void copyAndDeleteAMessage() throws Exception {
        String text = "仓库地址 " + System.nanoTime();
        MsgUi.clickText(sendAndLongPress(text).getContentView(), "复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the sent text exactly.
        assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A new long press is needed to get a menu for the delete entry.
        MsgUi.find(msgs, text).performLongClick();
        MsgUi.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        TestSupport.waitUntil(() -> MsgUi.find(msgs, text) == null, 30);
        // Deleting removes only the local row: unlike the retract, the peer still finds the
        // message.
        assertNotNull(peer.find(text));
    }
}
