/*
 * Logs in before each test, then goes from the public-account list to one account's detail screen,
 * follows the account and checks the chat that the follow opens. The detail screen is taken with
 * TestSupport.startNext. Its follow button finishes it and starts the chat, and the chat intent is
 * read from the detail screen's own started activities before the test starts that chat itself.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessNoActivityTest {

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    @Test
    public void followAPublicAccountFromTheListOpensItsChat() throws Exception {
        BusinessNoActivity accounts = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), BusinessNoActivity.class));
        ListView list = accounts.findViewById(R.id.contact_listview);
        // The list fills asynchronously, and rowOf returns -1 until the account's row exists, so
        // the click waits for it.
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, "交易中心公告") >= 0, 30);
        MsgUi.click(list, MsgUi.rowOf(list, "交易中心公告"));
        BusinessNoDetailActivity detail = TestSupport.startNext();
        TestSupport.waitUntil(() -> MsgUi.texts(detail.findViewById(R.id.public_account_des_tv)).contains("系统公告"), 30);

        detail.findViewById(R.id.public_account_attention_btn).performClick();
        // The chat intent is read only after the detail screen is finishing, so the follow's
        // answer has been handled by then.
        TestSupport.waitUntil(detail::isFinishing, 30);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // The chat is matched by the exact chatId extra, and its title must name the followed
        // account.
        assertEquals("pn-pn1003-10001", chat.getStringExtra("chatId"));
        ChatActivity opened = TestSupport.start(chat);
        assertTrue(MsgUi.texts(opened.findViewById(R.id.header_bar_tv_title)).contains("交易中心公告"));
    }
}
