/*
 * Drives the colleague chooser from the four screens that open it for a result, and checks through
 * a second account's IM connection that the server made or extended the chat with the picked
 * colleagues. Each test logs in buyer01, opens an ImPeer in try-with-resources so its connection
 * closes with the test, and starts the entry screen. It then waits for the chooser with
 * ContactsUi.opened, taps rows, confirms with the header's R.id.header_bar_tv_more view and hands
 * the result back with ContactsUi.returnTo. Most checks then poll the peer's pushed records
 * through joined, because the server answers asynchronously.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.GroupChatInfoActivity;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsUi;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.CreateChatRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colleague chooser as the chat screens open it: the picked colleagues become the members of the chat the IM server creates. */
@RunWith(RobolectricTestRunner.class)
public class ContactChoiceActivityTest {

    @Before
    public void setUp() throws Exception {
        // Also starts the message service and waits until the IM engine is online with its rooms
        // synced, so the chooser has contacts to list.
        ContactsUi.startAndLogin("buyer01", "Buyer@123");
    }

    /** 发起讨论: CreateChatActivity (the message page's "create_chat") → chooser → two colleagues → a discussion on the IM server. */
    @Test
    public void startDiscussionWithChosenColleagues() throws Exception {
        try (ImPeer lisi = new ImPeer("buyer02", "Buyer@456")) {
            Activity create = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.class));
            // Blocks until the chooser that CreateChatActivity started shows the 李四 row, so no tap
            // runs before the contacts are loaded.
            Activity chooser = ContactsUi.opened("李四");
            // the signed-in user is not offered
            assertEquals(-1, ContactsUi.row(chooser, "张三"));
            ContactsUi.tap(chooser, "李四");
            ContactsUi.tap(chooser, "王五");
            TextView sure = chooser.findViewById(R.id.header_bar_tv_more);
            // The confirm label carries the pick count, so a "2" after two taps shows both rows
            // were ticked rather than one row being toggled twice.
            assertTrue(sure.getText().toString().contains("2"));
            sure.performClick();
            // Without this call CreateChatActivity never receives the picks and starts no chat,
            // since the test must deliver the chooser's result itself.
            ContactsUi.returnTo(create, chooser);

            // The chat screen is started asynchronously, so the test polls for it instead of
            // reading it at once.
            TestSupport.waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null, 30);
            Intent chat = shadowOf(create).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            String chatId = chat.getStringExtra("chatId");
            assertNotNull(chatId);
            // Finding this chatId in 李四's JoinChat record proves the server made the chat with 李四
            // as a member; the type check then tells a discussion from a group.
            TestSupport.waitUntil(() -> joined(lisi, chatId, null) != null, 30);
            assertEquals(ChatType.Discuss, joined(lisi, chatId, null).getChatType());
        }
    }

    /** 选择聊天窗口 (CHOICE_CHATROOM_ACTION, as the app store opens it) → 新建 → chooser → a discussion on the IM server. */
    @Test
    public void chatRoomChoiceCreatesDiscussion() throws Exception {
        try (ImPeer wangwu = new ImPeer("seller01", "Seller@123")) {
            Activity choice = TestSupport.start(new Intent(RuntimeEnvironment.getApplication().getPackageName()
                    + ".action.CHOICE_CHATROOM_ACTION").putExtra("Mode", 39));
            choice.findViewById(R.id.header_bar_tv_more).performClick();
            Activity chooser = ContactsUi.opened("王五");
            ContactsUi.tap(chooser, "李四");
            ContactsUi.tap(chooser, "王五");
            chooser.findViewById(R.id.header_bar_tv_more).performClick();
            ContactsUi.returnTo(choice, chooser);

            // Here no intent gives the chat id, so the push is recognised by its type, its chat
            // type and a title that includes a picked name.
            TestSupport.waitUntil(() -> wangwu.received.stream().anyMatch(r -> r.getType() == MessageRecord.Type.JoinChat
                    && r.getChatType() == ChatType.Discuss && r.getTitle().contains("李四")), 30);
        }
    }

    /** 发起群聊: CreateGroupChatActivity → 邀请成员 → chooser → 创建 → a group on the IM server with the picked colleague. */
    @Test
    public void createGroupWithMembers() throws Exception {
        try (ImPeer lisi = new ImPeer("buyer02", "Buyer@456")) {
            Activity create = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), CreateGroupChatActivity.class)
                    .putExtra("IS_CREATE", true));
            create.findViewById(R.id.group_invite_ll).performClick();
            Activity chooser = ContactsUi.opened("李四");
            ContactsUi.tap(chooser, "李四");
            chooser.findViewById(R.id.header_bar_tv_more).performClick();
            ContactsUi.returnTo(create, chooser);
            // The create screen updates its member count from the returned result, so one picked
            // colleague reads "1".
            assertTrue(((TextView) create.findViewById(R.id.group_member_num)).getText().toString().contains("1"));

            create.findViewById(R.id.create_group_btn).performClick();
            TestSupport.waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null, 30);
            String chatId = shadowOf(create).getNextStartedActivity().getStringExtra("chatId");
            TestSupport.waitUntil(() -> joined(lisi, chatId, null) != null, 30);
            assertEquals(ChatType.Colleague, joined(lisi, chatId, null).getChatType());
        }
    }

    /** 邀请成员: in a group's info screen the chooser starts from the members; a colleague added there joins on the IM server. */
    @Test
    public void addMembersToGroup() throws Exception {
        try (ImPeer lisi = new ImPeer("buyer02", "Buyer@456")) {
            // 李四 makes the group over the raw protocol with user 10001 added, so the signed-in
            // user is already a member when the info screen loads; the nanoTime tempId keeps each
            // run's request distinct.
            Message made = lisi.call(MSG.CreateChat_Request, Request.newBuilder().setCreateChat(CreateChatRequest.newBuilder()
                    .setTitle("询价小组").setChatType(ChatType.Colleague).setTempId("t" + System.nanoTime()).addUser("10001")));
            String chatId = made.getResponse().getCreateChat().getChat().getChatId();
            Activity info = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), GroupChatInfoActivity.class)
                    .putExtra("chatId", chatId));
            View invite = info.findViewById(R.id.group_invite_ll);
            // The invite row gets its click listener only after the screen has loaded the group,
            // so a click made earlier would do nothing.
            TestSupport.waitUntil(() -> invite.hasOnClickListeners(), 30);
            invite.performClick();
            Activity chooser = ContactsUi.opened("王五");
            // the members are already ticked
            TextView sure = chooser.findViewById(R.id.header_bar_tv_more);
            // The two existing members start ticked, so the count reads 2 before any tap; the
            // label text is the failure message.
            assertTrue(sure.getText().toString(), sure.getText().toString().contains("2"));
            ContactsUi.tap(chooser, "王五");
            sure.performClick();
            ContactsUi.returnTo(info, chooser);

            // 20001 is the member id this test expects for 王五; a JoinChat record for it in this
            // chat shows the invitation reached the server.
            TestSupport.waitUntil(() -> joined(lisi, chatId, "20001") != null, 30);
        }
    }

    /** The JoinChat record of the chat the peer was pushed (of that member when userId is given), or null. */
    static MessageRecord joined(ImPeer peer, String chatId, String userId) {
        // Returns the first matching record in arrival order; a null userId matches any member, so
        // the creation tests accept whichever member's JoinChat arrives first.
        for (MessageRecord r : peer.received) {
            if (r.getType() == MessageRecord.Type.JoinChat && r.getChatId().equals(chatId) && (userId == null || r.getUserId().equals(userId))) {
                return r;
            }
        }
        return null;
    }
}
