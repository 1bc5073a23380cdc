/*
 * Exercises starting conversations from the message screens while a second account, buyer02, stays
 * online through ImPeer for the whole of each test. In the first test that peer creates a private
 * chat with user 10001 over the protocol and sends a greeting. The test then opens the chat from
 * the conversation list, replies with the send button, confirms the peer got the reply in that
 * chat, and pins the chat from its settings screen. The second test answers the start-chat
 * screen's contact picker with two colleagues. It checks that the resulting chat's id matches the
 * discussion the peers were told to join.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting a chat with one colleague (or a discussion with several) and the private chat's settings. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    /**
     * Opened in setUp and closed in tearDown, so each test gets its own peer session that lasts
     * through all of its assertions.
     */
    private ImPeer lisi;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        lisi = new ImPeer("buyer02", "Buyer@456");
    }

    @After
    public void tearDown() {
        lisi.close();
    }

    /** Opens the start-chat screen and answers its contact picker with the colleagues, as the picker would. */
    private static CreateChatActivity pick(String... idAndName) throws Exception {
        CreateChatActivity create = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.class));
        // The start-chat screen opens ContactChoiceActivity by itself; that intent is kept so the
        // result below answers that very request.
        Intent picker = MsgSession.started(com.velnevik.icolleague2.cmp.mycontacts.activity.ContactChoiceActivity.class);
        ArrayList<ContactVo> chosen = new ArrayList<>();
        // Arguments come as id, name pairs, so two pairs give two contacts; an odd count would
        // read past the end of the array.
        for (int i = 0; i < idAndName.length; i += 2) {
            ContactVo c = new ContactVo();
            c.setContactId(idAndName[i]);
            c.setContactName(idAndName[i + 1]);
            chosen.add(c);
        }
        TestSupport.idle(400); // choosing takes a moment (the screen ignores a second start within 300 ms)
        // RESULT_OK, with the chosen list under NAME_LIST, is delivered to the start-chat screen
        // as the answer to the picker intent.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", chosen));
        return create;
    }

    @Test
    public void replyInAPrivateChatAndPinIt() throws Exception {
        String hello = "在吗 " + System.nanoTime();
        // The peer creates the private chat with user 10001 over the protocol. The chat id is read
        // from the server's CreateChat response, and nanoTime makes the temp id unique.
        String chatId = lisi.call(IcolleagueProtocol.MSG.CreateChat_Request, IcolleagueProtocol.Request.newBuilder().setCreateChat(
                IcolleagueProtocol.CreateChatRequest.newBuilder().setChatType(IcolleagueProtocol.ChatType.Private).addUser("10001")
                        .setTempId("t" + System.nanoTime()))).getResponse().getCreateChat().getChat().getChatId();
        lisi.say(chatId, hello);

        MessageMainActivity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class));
        ListView list = main.findViewById(R.id.fragment_message_swipe_listview);
        // The list fills as rooms arrive, so privateRow is polled. It is called again for the
        // click, so the index is current even if rows have moved.
        TestSupport.waitUntil(() -> privateRow(list) >= 0, 30);
        MsgUi.click(list, privateRow(list));
        // openChat takes the next started activity, and the reply is typed and sent only after
        // that call returns.
        ChatActivity chat = MsgSession.openChat(TestSupport.startNext());
        String text = "在，价格可以谈 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.msg_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
        // lisi.find returns null until a record with the text arrives; the chat id check then ties
        // the reply to the chat the peer created.
        TestSupport.waitUntil(() -> lisi.find(text) != null, 30);
        assertEquals(chatId, lisi.find(text).getChatId());

        chat.findViewById(R.id.header_bar_btn_more).performClick();
        PrivateChatInfoActivity info = TestSupport.startNext();
        info.findViewById(R.id.set_top_togglebtn).performClick();
        // Pinning counts as done only when the stored room's isTop is positive, not merely when
        // the toggle has changed.
        TestSupport.waitUntil(() -> ChatDBUtil.getInstance().queryChatRoomById(chatId).isTop() > 0, 30);  // the server's answer is stored
        info.finish();
        TestSupport.idle(400);  // the screens drop a second start within 300 ms
        chat.findViewById(R.id.header_bar_btn_more).performClick();  // the settings opened again keep the pin
        // The checkbox is read from a second, newly started settings screen, so its checked state
        // cannot be the first screen's own.
        assertTrue(((CheckBox) TestSupport.startNext().findViewById(R.id.set_top_togglebtn)).isChecked());
    }

    @Test
    public void startADiscussionWithTwoColleagues() throws Exception {
        try (ImPeer wangwu = new ImPeer("seller01", "Seller@123")) {
            // Two pairs give ids 10002 and 20001; the test waits for the screen to finish before
            // looking for the chat it started.
            CreateChatActivity create = pick("10002", "李四", "20001", "王五");
            TestSupport.waitUntil(create::isFinishing, 30);
            ChatActivity chat = TestSupport.start(MsgSession.started(ChatActivity.class));
            // The first peer's received list is polled for a record of type JoinChat whose chat
            // type is Discuss.
            TestSupport.waitUntil(() -> lisi.received.stream().anyMatch(r -> r.getType() == MessageRecord.Type.JoinChat
                    && r.getChatType() == IcolleagueProtocol.ChatType.Discuss), 30);
            // reduce((a, b) -> b) keeps the last matching record, so with three matches the third
            // one's chat id is compared.
            String chatId = lisi.received.stream().filter(r -> r.getType() == MessageRecord.Type.JoinChat
                    && r.getChatType() == IcolleagueProtocol.ChatType.Discuss).reduce((a, b) -> b).get().getChatId();
            assertEquals(chatId, chat.getIntent().getStringExtra("chatId"));
            // The second peer must also have received some record for the same chat id, so both
            // chosen colleagues were reached.
            assertTrue(wangwu.received.stream().anyMatch(r -> r.getChatId().equals(chatId)));
        }
    }

    /** The conversation row titled with the colleague's name alone (the private chat). */
    private static int privateRow(ListView list) {
        // Each row is rebuilt with getView and a null convertView so its texts can be read, and -1
        // means no row matched. For example, row texts of 2|Name|hi lose the leading 2| and then
        // start with the name and a bar.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (MsgUi.texts(list.getAdapter().getView(i, null, list)).replaceFirst("^\\d+\\|", "").startsWith("李四|")) {  // after its unread count
                return i;
            }
        }
        return -1;
    }
}
