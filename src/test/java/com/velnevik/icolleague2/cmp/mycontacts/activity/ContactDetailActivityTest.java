/*
 * Checks the colleague card screen, both when it is reached from a chat and when it is opened
 * directly. The first test has a seller peer post a unique text to a group chat, finds that text
 * on the chat screen, climbs to the row's head icon and taps it. It then waits for the card to
 * show the sender's name and phone. The second test opens the card with an unknown id and checks
 * for the not-found toast, an empty name and a hidden send button.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        ContactsUi.startAndLogin("buyer01", "Buyer@123");
    }

    /** A tap on the sender's head in a group chat opens the sender's card, filled from syn/userinfo. */
    @Test
    public void headTapInChatOpensTheSendersCard() throws Exception {
        String text = "今天的专场几点开始 " + System.nanoTime();
        // The peer is closed before the chat opens, so the text has to reach the signed-in user
        // through its own IM connection.
        try (ImPeer wangwu = new ImPeer("seller01", "Seller@123")) {
            wangwu.say("c900001", text);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true);
        Activity chat = TestSupport.start(intent);
        View root = chat.getWindow().getDecorView();
        TestSupport.waitUntil(() -> ContactsUi.findText(root, text) != null, 30);
        View row = ContactsUi.findText(root, text);
        View head = null;
        // Climbs from the text view through its parents until one contains R.id.icon, the head in
        // the same message row; the loop stops at the root if no head is found.
        while (head == null && row.getParent() instanceof View) {
            row = (View) row.getParent();
            head = row.findViewById(R.id.icon);
        }
        assertNotNull(head);
        head.performClick();

        Activity card = TestSupport.startNext();
        assertEquals(ContactDetailActivity.class, card.getClass());
        TextView name = card.findViewById(R.id.mycontacts_detail_name_tv);
        // The name is filled only after the card's user-info request returns, so it is polled, and
        // the phone is checked after it.
        TestSupport.waitUntil(() -> "王五".equals(name.getText().toString()), 30);
        assertEquals("13900000001", ((TextView) card.findViewById(R.id.mycontacts_detail_phone_tv)).getText().toString());
        View send = card.findViewById(R.id.mycontacts_detail_send_btn);
        assertEquals(View.VISIBLE, send.getVisibility());
    }

    /** An id the server does not know shows the app's "user does not exist" message and no send button. */
    @Test
    public void unknownUserShowsNotExist() throws Exception {
        Activity card = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra("userid", "99999"));
        TestSupport.waitUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals("", ((TextView) card.findViewById(R.id.mycontacts_detail_name_tv)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.mycontacts_detail_send_btn).getVisibility());
    }
}
