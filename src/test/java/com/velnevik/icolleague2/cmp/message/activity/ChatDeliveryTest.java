/*
 * Follows a group message after it is sent: the peer's read receipt and the reader list it opens,
 * collecting the message into the stub server's store, a send whose answer arrives while the chat
 * closes, a send the server refuses after a kick and its resend, and a send right after a private
 * chat is started. Chat screens are built with ActivityController so tests can pause, stop and
 * destroy them. tearDown takes down any screen still held. The helpers send and row type and send
 * a message, then find its row by scrolling the list to it.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactDetailActivity;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AddMemberRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What becomes of a sent message: read receipts, collecting it, and sending in a chat that is just being started. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeliveryTest {

    /**
     * Created in each test rather than in setUp, since one test logs the peer in as another user.
     * tearDown closes whichever one was made.
     */
    private ImPeer peer;
    /**
     * Non-null while a chat screen is alive. A test that destroys its own screen sets it to null,
     * so tearDown does not destroy it a second time.
     */
    private ActivityController<ChatActivity> screen;
    private ChatActivity chat;
    private ListView msgs;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    @After
    public void tearDown() {
        peer.close();
        if (screen != null) { // the user leaves the chat: the next test's log-in must not lay out its list
            StartScreens.topTask(chat.getPackageName());
            screen.pause().stop().destroy();
        }
    }

    private void openGroupChat() throws Exception {
        peer = new ImPeer("buyer02", "Buyer@456");
        // With isChatRoomExist true the screen opens the group directly by chat id, skipping the
        // conversation list.
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true)).setup();
        chat = MsgSession.openChat(screen.get());
        msgs = chat.findViewById(R.id.msg_listView);
    }

    /** Sends the text and waits until the other member has it and the sender's list shows it in view. */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        // The second wait holds until the sender's own row shows the 未读 marker, which later steps
        // read from that row.
        TestSupport.waitUntil(() -> row(text) != null && MsgUi.texts(row(text)).contains("未读"), 20); // shown as sent
    }

    /** The shown row of the list that holds the text (the user scrolls to it), or null. */
    private android.view.View row(String text) {
        // setSelection scrolls the row into the laid-out children, because rowOf builds views from
        // the adapter but find only walks views that are actually laid out.
        msgs.setSelection(MsgUi.rowOf(msgs, text));
        android.view.View v = MsgUi.find(msgs, text);
        // Climbs from the matched TextView up to the list's direct child, the whole row, so
        // erricon and the read marker can be found inside it.
        while (v != null && v.getParent() != msgs) {
            v = (android.view.View) v.getParent();
        }
        return v;
    }

    @Test
    public void readReceiptShowsAndListsTheReader() throws Exception {
        openGroupChat();
        String text = "请查收合同 " + System.nanoTime();
        send(text);
        // The peer marks the message read by the id it received. The sender's row should then show
        // 已读 1.
        peer.read(peer.find(text).getMsgId());
        TestSupport.waitUntil(() -> MsgUi.texts(row(text)).contains("已读 1"), 30);
        MsgUi.clickText(row(text), "已读 1");
        MessageStatusDetailActivity detail = TestSupport.start(MsgSession.started(MessageStatusDetailActivity.class));
        ListView readers = detail.findViewById(R.id.message_state_lv);
        TestSupport.waitUntil(() -> MsgUi.rowOf(readers, "李四") >= 0, 30);
        // Exactly one reader row, since only the peer read the message.
        assertEquals(1, readers.getAdapter().getCount());
    }

    @Test
    public void collectStoresTheMessageOnTheServer() throws Exception {
        openGroupChat();
        String text = "收藏这条报价 " + System.nanoTime();
        send(text);
        // A long click opens a popup menu, which is read from the application's latest popup
        // window.
        MsgUi.find(msgs, text).performLongClick();
        MsgUi.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏");
        // Passes once the stub server's store holds a collection whose text names both the message
        // and the sender id.
        TestSupport.waitUntil(() -> stubserver.Store.get().collections.stream()
                .anyMatch(c -> c.toString().contains(text) && c.toString().contains("10001")), 30);
    }

    @Test
    public void theChatIsClosedWhileTheServerAnswersASend() throws Exception {
        openGroupChat();
        String text = "发完就走 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        // the answer reaches the client while the user closes the chat (the screen's thread is not run meanwhile)
        long end = System.currentTimeMillis() + 30000;
        // Polls with real sleeps instead of idling, so the screen's thread handles nothing
        // meanwhile. The loop ends once the peer has the message and the local database row is
        // SEND_SUCCESS, or after 30000 ms.
        while (System.currentTimeMillis() < end && (peer.find(text) == null
                || MessageDBUtil.getInstance().queryMessageUiById(peer.find(text).getMsgId()) == null
                || MessageDBUtil.getInstance().queryMessageUiById(peer.find(text).getMsgId()).getSendStatus() != SendStatus.SEND_SUCCESS)) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        StartScreens.topTask(chat.getPackageName());
        screen.pause().stop().destroy();
        // Cleared so tearDown does not destroy the screen again.
        screen = null;
        TestSupport.idle(500);
        // After the screen is gone and pending work has idled, the stored status must still be
        // SEND_SUCCESS.
        assertEquals(SendStatus.SEND_SUCCESS, MessageDBUtil.getInstance().queryMessageUiById(peer.find(text).getMsgId()).getSendStatus());
    }

    @Test
    public void aRefusedMessageIsMarkedFailedAndResentByTheUser() throws Exception {
        peer = new ImPeer("buyer02", "Buyer@456");
        // The group is new and made by the peer, so kicking this user leaves the shared group
        // c900001 untouched. The modulo keeps the name's suffix to at most five digits.
        String group = peer.createGroup("补货协调 " + System.nanoTime() % 100000);
        peer.call(MSG.AddMember_Request, Request.newBuilder().setAddMember(AddMemberRequest.newBuilder().setChatId(group).addUserId("10001")));
        // The screen can open the group only once the sync has stored the room locally.
        TestSupport.waitUntil(() -> ChatDBUtil.getInstance().queryChatRoomById(group) != null, 30);
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", group).putExtra("isChatRoomExist", true)).setup();
        chat = screen.get();
        msgs = chat.findViewById(R.id.msg_listView);
        TestSupport.idle(400);
        ManageChatMemberRequest.Builder kick = ManageChatMemberRequest.newBuilder().setChatId(group).setUserId("10001")
                .setManageChatMemberType(ManageChatMemberRequest.ManageChatMemberType.KickMember);
        // The kick comes after the screen is open, so the screen still offers sending into the
        // group.
        assertTrue(peer.call(MSG.ManageChatMember_Request, Request.newBuilder().setManageChatMember(kick)).getResponse().getResultFlag());

        String text = "这条先发不出去 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick(); // the server refuses it: no longer a member
        // The failure mark, a visible erricon, can take long to appear, so the limit is 90. The
        // peer must not have the message.
        TestSupport.waitUntil(() -> row(text) != null && row(text).findViewById(R.id.erricon).getVisibility() == android.view.View.VISIBLE, 90);
        assertNull(peer.find(text));

        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The active network is saved so it can be put back. With none, the resend leaves the
        // message marked failed.
        shadowOf(net).setActiveNetworkInfo(null); // offline the resend goes nowhere and the message stays
        row(text).findViewById(R.id.erricon).performClick();
        // Tapping erricon opens a dialog offering a resend. Offline, a second dialog opens, which
        // is then dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_resend).performClick();
        ShadowDialog.getLatestDialog().dismiss(); // the offer of the network settings
        TestSupport.idle(300);
        assertTrue(row(text) != null && row(text).findViewById(R.id.erricon).getVisibility() == android.view.View.VISIBLE);
        shadowOf(net).setActiveNetworkInfo(online);

        // Re-adding this user lets the second resend through. The peer then receives it and the
        // error icon hides.
        peer.call(MSG.AddMember_Request, Request.newBuilder().setAddMember(AddMemberRequest.newBuilder().setChatId(group).addUserId("10001")));
        row(text).findViewById(R.id.erricon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_resend).performClick();
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        TestSupport.waitUntil(() -> row(text).findViewById(R.id.erricon).getVisibility() != android.view.View.VISIBLE, 30);
    }

    @Test
    public void aMessageSentRightAfterStartingAPrivateChatArrives() throws Exception {
        peer = new ImPeer("seller01", "Seller@123");
        ContactDetailActivity contact = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra(ContactDetailActivity.EXTRA_USER_ID, "20001"));
        android.view.View sendMsg = contact.findViewById(com.velnevik.icolleague2.R.id.mycontacts_detail_send_btn);
        TestSupport.waitUntil(() -> sendMsg.getVisibility() == android.view.View.VISIBLE, 30);
        sendMsg.performClick();
        Intent open = MsgSession.started(ChatActivity.class);
        // The intent must open a chat that does not exist yet, so the chat has to be created on
        // the server. The contactId is the message if the check fails.
        assertTrue(open.getStringExtra("contactId"), !open.getBooleanExtra("isChatRoomExist", false));
        ActivityController<ChatActivity> leftAtOnce = Robolectric.buildActivity(ChatActivity.class, open).setup();
        StartScreens.topTask(leftAtOnce.get().getPackageName());
        leftAtOnce.pause().stop().destroy(); // before the chat is asked of the server
        // Idles past the 500 ms delay noted below, so any work left by the destroyed screen runs
        // before the same intent opens a second screen.
        TestSupport.idle(700);
        screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        chat = screen.get();
        // the input is ready 200 ms after the screen opens; the chat is asked of the server only after 500 ms
        TestSupport.waitUntil(() -> chat.findViewById(R.id.send_btn).hasOnClickListeners(), 10);
        String text = "您好，想问下发货时间 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil(() -> peer.find(text) != null, 30);
        // The seller peer gets the message from this user, so the chat was made despite the
        // earlier screen.
        assertEquals("10001", peer.find(text).getUserId());
    }
}
