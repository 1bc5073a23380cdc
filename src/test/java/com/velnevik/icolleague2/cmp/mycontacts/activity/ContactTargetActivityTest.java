package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatShareFileActivity;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsUi;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forward / search target screen: a colleague or a group picked there receives what the user forwards or shares. */
@RunWith(RobolectricTestRunner.class)
public class ContactTargetActivityTest {

    @Before
    public void setUp() throws Exception {
        ContactsUi.startAndLogin("buyer01", "Buyer@123");
    }

    /** 转发: long press on a message in the group chat → 转发 → a colleague → the colleague receives the text in a private chat. */
    @Test
    public void forwardMessageToColleague() throws Exception {
        String text = "热轧卷板明天还有货 " + System.nanoTime();
        try (ImPeer lisi = new ImPeer("buyer02", "Buyer@456"); ImPeer wangwu = new ImPeer("seller01", "Seller@123")) {
            wangwu.say("c900001", text);
            TestSupport.waitUntil(() -> lisi.find(text) != null, 30);
            lisi.received.clear();
            Activity chat = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                    .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true));
            View root = chat.getWindow().getDecorView();
            TestSupport.waitUntil(() -> ContactsUi.findText(root, text) != null, 30);
            ContactsUi.findText(root, text).performLongClick();
            View forward = ContactsUi.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转发");
            while (!forward.hasOnClickListeners()) {
                forward = (View) forward.getParent();
            }
            forward.performClick();

            Activity target = ContactsUi.opened("李四");
            // the user's groups come first, then the colleagues
            TestSupport.waitUntil(() -> ContactsUi.row(target, "竞价交流群") >= 0, 30);
            assertTrue(ContactsUi.row(target, "竞价交流群") < ContactsUi.row(target, "李四"));
            ContactsUi.tap(target, "李四");
            ContactsUi.returnTo(chat, target);

            TestSupport.waitUntil(() -> lisi.find(text) != null, 30);
            MessageRecord got = lisi.find(text);
            assertNotEquals("c900001", got.getChatId());
            assertEquals("10001", got.getUserId());
        }
    }

    /** 分享 → search: the share screen's search lists only the matching colleagues; picking one leads to sharing with them. */
    @Test
    public void searchColleaguesWhenSharing() throws Exception {
        String title = "本周钢材行情 " + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatShareFileActivity.class)
                .putExtra("filePathJson", "{\"shareContent\":\"" + title + " http://www.portal.example/news.html\"}");
        Activity share = TestSupport.start(intent);
        EditText search = share.findViewById(R.id.search_et);
        // the focus a tap gives the search box (activity_chat_share_to lays it out 0 px high for now, so
        // Robolectric refuses requestFocus): the screen's own focus listener opens the search
        search.getOnFocusChangeListener().onFocusChange(search, true);

        Activity target = ContactsUi.opened("王五");
        ((EditText) target.findViewById(R.id.mycontacts_search_et)).setText("李");
        TestSupport.waitUntil(() -> ContactsUi.row(target, "王五") < 0, 30);
        assertTrue(ContactsUi.row(target, "李四") >= 0);
        ContactsUi.tap(target, "李四");
        ContactsUi.returnTo(share, target);

        // the share screen gets the private chat with 李四 from the IM server and offers the remark popup for it
        TestSupport.waitUntil(() -> popupText(title) != null, 30);
    }

    private static View popupText(String text) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : ContactsUi.findText(popup.getContentView(), text);
    }
}
