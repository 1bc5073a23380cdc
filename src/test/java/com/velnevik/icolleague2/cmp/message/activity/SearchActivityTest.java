/*
 * Tests the message search after logging in. One test opens the home screen and focuses its search
 * box to reach the search screen, then searches group messages for a keyword. It opens the group's
 * match list and then the chat at the matched message, checking the chat id and that the chat's
 * list holds the keyword. The other test types a keyword made unique by nanoTime and expects the
 * warning to show and the result list to be gone.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    @Test
    public void searchFindsAStoredMessageAndOpensItsChat() throws Exception {
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        // Waiting for the group row first means the stored rooms are loaded before the search
        // starts.
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, "竞价交流群") >= 0, 30);
        // The test expects focusing the home search box to start SearchActivity, which startNext
        // then returns.
        main.findViewById(R.id.search_et).requestFocus();
        SearchActivity search = TestSupport.startNext();

        ((CheckBox) search.findViewById(R.id.search_group_cb)).setChecked(true);
        ((EditText) search.findViewById(R.id.search_et)).setText("热轧卷板");
        ExpandableListView results = search.findViewById(R.id.group_log_lv);
        // This is checked without waiting, so the search must already have filled the list by the
        // time setText returns.
        assertEquals(View.VISIBLE, results.getVisibility());
        int row = MsgUi.rowOf(results, "竞价交流群");
        // The row must be above index 0, so a match at the first position fails just as a missing
        // one does; the failure message lists all rows.
        assertTrue(MsgUi.rows(results), row > 0);
        MsgUi.click(results, row);
        SearchListDetailActivity detail = TestSupport.startNext();
        ListView msgs = detail.findViewById(R.id.msg_lv);
        // This wait has a limit of 10 where most waits here use 30.
        TestSupport.waitUntil(() -> MsgUi.rowOf(msgs, "热轧卷板") >= 0, 10);
        MsgUi.click(msgs, MsgUi.rowOf(msgs, "热轧卷板"));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("c900001", open.getStringExtra("chatId"));
        ChatActivity chat = TestSupport.start(open);
        assertTrue(MsgUi.rows(chat.findViewById(R.id.msg_listView)).contains("热轧卷板"));
    }

    @Test
    public void aKeywordWithNoMatchShowsTheWarning() throws Exception {
        SearchActivity search = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_et)).setText("没有这样的词" + System.nanoTime());
        assertEquals(View.VISIBLE, search.findViewById(R.id.message_search_warning_tv).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.group_log_lv).getVisibility());
    }
}
