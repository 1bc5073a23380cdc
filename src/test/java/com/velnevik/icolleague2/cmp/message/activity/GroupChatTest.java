/*
 * Checks that a change the owner makes to a group's introduction shows on the group's settings
 * screen and reaches another member. The test walks the UI from the conversation list into the
 * group chat and on to its settings. The edit helper fills in the edit screen and then hands its
 * result back to the settings activity through Robolectric's shadow, because nothing else delivers
 * it in the test. The peer from setUp is the receiving member and is closed after each test.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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

    /** Types the text on the edit screen the row opens and hands its result back, as the system would. */
    private void edit(Activity from, int rowId, String text) throws Exception {
        from.findViewById(rowId).performClick();
        // started gives the intent that the click launched for the edit screen. The same intent
        // goes to receiveResult below, so the result is paired with this request.
        Intent req = MsgSession.started(EditGroupNameIntroduceActivity.class);
        EditGroupNameIntroduceActivity edit = TestSupport.start(req);
        ((EditText) edit.findViewById(R.id.group_name_et)).setText(text);
        edit.findViewById(R.id.save_group_name_btn).performClick();
        // The result code and intent are read only once the screen is finishing after the save
        // click.
        TestSupport.waitUntil(edit::isFinishing, 30);
        shadowOf(from).receiveResult(req, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void ownerChangesTheGroupIntro() throws Exception {
        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        // The group's row can appear only after the list loads, so the test waits before asking
        // for its position.
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, "竞价交流群") >= 0, 30);
        MsgUi.click(list, MsgUi.rowOf(list, "竞价交流群"));
        ChatActivity chat = MsgSession.openChat(TestSupport.startNext());
        chat.findViewById(R.id.header_bar_btn_more).performClick();
        GroupChatInfoActivity info = TestSupport.startNext();
        // The test waits until the member-count text contains "3" before editing.
        TestSupport.waitUntil(() -> MsgUi.texts(info.findViewById(R.id.group_member_total_tv)).contains("3"), 30);

        // % 100000 keeps at most five digits of the suffix. For example, nanoTime 123456789 gives
        // 56789.
        String intro = "周五前确认到货 " + System.nanoTime() % 100000;
        edit(info, R.id.group_introduce_ll, intro);
        // The settings screen must show the new intro as soon as the result is delivered.
        assertEquals(intro, ((TextView) info.findViewById(R.id.group_introduce_tv)).getText().toString());
        TestSupport.waitUntil(() -> peer.find(intro) != null, 30);
        // The peer's copy is typed ChangeDesc rather than an ordinary message.
        assertEquals(MessageRecord.Type.ChangeDesc, peer.find(intro).getType());
    }
}
