/*
 * Tests system notices about requests to join a group, and the fixed rows of the conversation
 * list. askToJoin opens a second session as buyer01 to create a fresh group, has the seller peer
 * apply to it with a given text, and returns the group title. One test also has the seller start a
 * private chat and send a greeting. It checks that the list shows the private chat titled with the
 * peer, a notice row naming the group and the app-message row, then opens the notice list. The
 * other test waits for the notice in the local database, opens it from the notice list, refuses
 * it, and checks the record the seller receives.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system notices (a request to join refused) and the conversation list's fixed rows. */
@RunWith(RobolectricTestRunner.class)
public class SysNoticeTest {

    /**
     * Opened in setUp and closed in tearDown; askToJoin and the tests share this one session.
     */
    private ImPeer seller;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        seller = new ImPeer("seller01", "Seller@123");
    }

    @After
    public void tearDown() {
        seller.close();
    }

    /** Has the seller ask to join a new group of buyer01's and returns the group's title. */
    private String askToJoin(String text) throws Exception {
        // A nanoTime remainder keeps each title distinct, for example a suffix of 56789.
        String title = "询价群" + System.nanoTime() % 100000;
        // me is a separate connection for buyer01 used only to create the group, and
        // try-with-resources closes it once the application has been sent.
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            // createGroup's result goes straight to apply along with the text, so the seller
            // applies to the group that was just created.
            seller.apply(me.createGroup(title), text);
        }
        return title;
    }

    @Test
    public void listShowsTheNoticesTheConfiguredRoomsAndAChatThePeerStarted() throws Exception {
        String text = "王五想进群" + System.nanoTime() % 100000;
        String title = askToJoin(text);
        String hello = "你好，我是卖家 " + System.nanoTime() % 100000;
        // The seller creates a private chat with user 10001 and takes the chat id from the
        // response; nanoTime makes the temp id unique for each call.
        String chatId = seller.call(IcolleagueProtocol.MSG.CreateChat_Request, IcolleagueProtocol.Request.newBuilder().setCreateChat(
                IcolleagueProtocol.CreateChatRequest.newBuilder().setChatType(IcolleagueProtocol.ChatType.Private).addUser("10001")
                        .setTempId("t" + System.nanoTime()))).getResponse().getCreateChat().getChat().getChatId();
        seller.say(chatId, hello);

        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        // Both the greeting and the notice text must appear in rows before any row is read.
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, hello) >= 0 && MsgUi.rowOf(list, text) >= 0, 30);
        // Each row is rebuilt with getView and a null convertView so its texts can be read, joined
        // by bars.
        String chat = MsgUi.texts(list.getAdapter().getView(MsgUi.rowOf(list, hello), null, list));
        assertTrue(chat, chat.contains("王五|"));  // the private chat's row, titled with the peer, shows the peer's message
        String notice = MsgUi.texts(list.getAdapter().getView(MsgUi.rowOf(list, text), null, list));
        // The notice row must carry the system-message label followed by a bar, and also the group
        // title.
        assertTrue(notice, notice.contains("系统消息|") && notice.contains(title));
        assertTrue(MsgUi.rows(list), MsgUi.rowOf(list, "应用消息") >= 0 && MsgUi.rowOf(list, "\"disp\"") < 0);  // no row shows the notice raw

        // Clicking the notice row is expected to start SysInfoListActivity, which startNext
        // returns.
        MsgUi.click(list, MsgUi.rowOf(list, text));
        SysInfoListActivity notices = TestSupport.startNext();
        ListView rows = notices.findViewById(R.id.list);
        TestSupport.waitUntil(() -> MsgUi.rowOf(rows, text) >= 0, 30);
    }

    @Test
    public void refuseARequestToJoin() throws Exception {
        String text = "王五申请入群" + System.nanoTime() % 100000;
        askToJoin(text);
        // Waits on the local database rather than the UI, so the notice is stored before the
        // notice list screen loads; String.valueOf turns a null content into text instead of
        // throwing.
        TestSupport.waitUntil(() -> MessageDBUtil.getInstance().querySysMessageList().stream()
                .anyMatch(m -> String.valueOf(m.getContent()).contains(text)), 30);
        // The notice list is started directly here, not reached through the conversation list.
        SysInfoListActivity notices = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SysInfoListActivity.class));
        ListView rows = notices.findViewById(R.id.list);
        TestSupport.waitUntil(() -> MsgUi.rowOf(rows, text) >= 0, 30);
        MsgUi.click(rows, MsgUi.rowOf(rows, text));
        SysInfoDetailActivity detail = TestSupport.startNext();
        assertTrue(MsgUi.texts(detail.findViewById(R.id.sysmsg_detail_tv)).contains(text));
        // Refusing must finish the detail screen, and the seller must then receive a record
        // containing the refusal word.
        detail.findViewById(R.id.sysmsg_refuse_btn).performClick();
        TestSupport.waitUntil(detail::isFinishing, 30);
        TestSupport.waitUntil(() -> seller.find("拒绝") != null, 30);
        assertEquals(MessageRecord.MessageStatus.Refuse, seller.find("拒绝").getMessageStatus());
        assertEquals(MessageRecord.Type.InterActive_Handle, seller.find("拒绝").getType());
    }
}
