/*
 * Checks the rules the IM engine's jobs rest on, each test first logging buyer01 in: request
 * sequence numbers and the pending-request map with its timeout, the FIRST and normal send queues
 * held back while the network flag is off, failure marking of refused or stale sends, the server's
 * login error text, and the chat list's ordering and badge counts. Tests reach into singletons
 * such as SequenceContext, QueueContext, CacheUtil, MessageDBUtil and ChatDBUtil to set or read
 * state directly, then drive the same service chain and MessageSubject observers the app uses. An
 * ImPeer for buyer02 supplies messages and records the order in which they are delivered.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.impl.ChatRoomControlLocalService;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the IM engine's jobs rest on: sequences and timeouts, queue order, holding sends, the store. */
@RunWith(RobolectricTestRunner.class)
public class ImEngineRulesTest {

    /**
     * The group the tests send into and whose chat row they reorder.
     */
    private static final String GROUP = "c900001";

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    /**
     * Shortcut to the local chat room service that writes message and chat rows to the database.
     */
    private static ChatRoomControlLocalService local() {
        return MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlLocalService();
    }

    @Test
    public void answerWithSequencePlusOneEndsTheRequestsTimeout() {
        Message request = ChatRoomDetailRequestTool.buildReqMessage(GROUP, 0);
        int seq = request.getSequence();
        // Request sequences are odd and step by two; for a request numbered 7 the next one built
        // is 9 and the answer carries 8.
        assertEquals(1, seq % 2);
        assertEquals(seq + 2, ChatRoomDetailRequestTool.buildReqMessage(GROUP, 0).getSequence());
        AtomicReference<Message> answer = new AtomicReference<>();
        // Registered before the send so the GetChat answer cannot slip past.
        MessageSubject.getInstance().addObserver(answer::set, MSG.GetChat_Response);
        IColleagueClient.getInstance().sendMessage(request, QueueType.FIRST);
        TestSupport.waitUntil(() -> answer.get() != null, 20);
        assertEquals(seq + 1, answer.get().getSequence());
        // The pending map is keyed by request sequence; the answer with sequence + 1 removes the
        // key, which ends that request's timeout.
        assertTrue(!SequenceContext.getInstance().getRequestSequenceMap().containsKey(seq));
    }

    @Test
    public void unansweredRequestDropsTheConnectionAndTheClientSyncsAgain() {
        AtomicInteger syncs = new AtomicInteger();
        MessageSubject.getInstance().addObserver(m -> syncs.incrementAndGet(), MSG.SynSysMessage_Response);
        // a request sent 11 s ago whose answer never came
        SequenceContext.getInstance().getRequestSequenceMap().put(999999, System.currentTimeMillis() - 11000);
        // An entry 11 s old is expected to count as timed out, drop the connection and lead to a
        // reconnect whose sync is answered and which sets the network flag again.
        TestSupport.waitUntil(() -> syncs.get() > 0 && CacheUtil.getInstance().isNetWorkAvailable(), 30);
        assertTrue(NetWork.getInstance().isConnected());
        // The stale entry is gone after the reconnect.
        assertTrue(!SequenceContext.getInstance().getRequestSequenceMap().containsKey(999999));
    }

    @Test
    public void sendsWaitUntilOnlineAndTheFirstQueueGoesFirst() throws Exception {
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            // the start's syncs and their online answers (type 8) have all come: none for a second
            AtomicInteger answers = new AtomicInteger();
            MessageSubject.getInstance().addObserver(m -> answers.incrementAndGet(), MSG.SynSysMessage_Response);
            MessageSubject.getInstance().addObserver(m -> answers.incrementAndGet(), MSG.OnLine_Response);
            // Seen starts at -1 so the loop runs at least once; it repeats 1 s idles until a whole
            // second passes with no new sync or online answer.
            for (int seen = -1; seen != answers.get(); ) {
                seen = answers.get();
                TestSupport.idle(1000);
            }
            // offline as between a reconnect and the online answer
            CacheUtil.getInstance().setNetWorkAvailable(false);
            // Gives the engine time to act on the cleared flag before anything is sent.
            TestSupport.idle(700);
            String normal = "normal " + UUID.randomUUID();
            String first = "first " + UUID.randomUUID();
            // The normal-queue message is sent before the FIRST one, so delivery order can only
            // come from the queues.
            IColleagueClient.getInstance().sendMessage(ChatSayRequestTool.buildRequestMessage(normal, "t-n", GROUP, null));
            IColleagueClient.getInstance().sendMessage(ChatSayRequestTool.buildRequestMessage(first, "t-f", GROUP, null), QueueType.FIRST);
            TestSupport.idle(1500);
            // While offline neither queue is drained: each still holds its one message.
            assertEquals(1, QueueContext.getInstance().getFirstRequestQueue().size());
            assertEquals(1, QueueContext.getInstance().getNormalRequestQueue().size());

            CacheUtil.getInstance().setNetWorkAvailable(true);
            TestSupport.waitUntil(() -> buyer02.find(first) != null && buyer02.find(normal) != null, 20);
            // Once the flag is set again, the FIRST message must reach the peer before the normal
            // one.
            assertTrue(buyer02.received.indexOf(buyer02.find(first)) < buyer02.received.indexOf(buyer02.find(normal)));
        }
    }

    @Test
    public void refusedSayMarksTheMessageFailed() {
        String tempId = UUID.randomUUID().toString();
        // The server is expected to refuse a Say into "c-gone"; the row is written first with the
        // temp id and SENDING.
        local().addTextMessage("c-gone", ChatEntityType.COLLEAGUE, "lost", tempId, System.currentTimeMillis(), SendEntityStatus.SENDING);
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlNetService().sendTextMessage("c-gone", tempId, "lost");
        // No server id is ever assigned, so the row is looked up by its temp id until its status
        // turns SEND_FAIL.
        TestSupport.waitUntil(() -> MessageDBUtil.getInstance().queryMessageUiById(tempId).getSendStatus() == SendStatus.SEND_FAIL, 20);
    }

    @Test
    public void wrongImPasswordReportsTheServersMessage() {
        AtomicReference<String> error = new AtomicReference<>();
        // Both callbacks set the holder, so the wait ends either way; a successful login stores
        // text that fails the check below.
        ICContext.getInstance().getMessageController().loginIC("buyer01", "wrong", ICContext.getInstance().getAndroidContext(),
                new ICLoginCallback() {
                    @Override
                    public void loginSuccess() {
                        error.set("logged in");
                    }

                    @Override
                    public void loginFail(String errorMsg) {
                        error.set(errorMsg);
                    }
                });
        TestSupport.waitUntil(() -> error.get() != null, 20);
        // The server's error text reaches the callback unchanged.
        assertEquals("用户名或密码错误", error.get());
    }

    @Test
    public void sendFailCheckerFailsOnlyMessagesSendingForMoreThanFiveMinutes() {
        long now = System.currentTimeMillis();
        // Sent 6 minutes before now versus 1 minute before now, on either side of the five-minute
        // limit.
        local().addTextMessage(GROUP, ChatEntityType.COLLEAGUE, "old", "t-old", now - 6 * 60 * 1000, SendEntityStatus.SENDING);
        local().addTextMessage(GROUP, ChatEntityType.COLLEAGUE, "new", "t-new", now - 60 * 1000, SendEntityStatus.SENDING);
        // what MessageSendFailChecker runs every 5 minutes
        MessageDBUtil.getInstance().updateSendingMessage(now);
        assertEquals(SendStatus.SEND_FAIL, MessageDBUtil.getInstance().queryMessageUiById("t-old").getSendStatus());
        assertEquals(SendStatus.SENDING, MessageDBUtil.getInstance().queryMessageUiById("t-new").getSendStatus());
    }

    @Test
    public void chatListPutsPinnedChatsFirstAndBadgesAddUp() throws Exception {
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            // A message from the peer gives the group a badge that the badge checks below rely on.
            buyer02.call(MSG.Say_Request, IcolleagueProtocol.Request.newBuilder().setSay(
                    IcolleagueProtocol.SayRequest.newBuilder().setChatId(GROUP).setContent("badge").setTempId("t-b")));
        }
        TestSupport.waitUntil(() -> ChatDBUtil.getInstance().queryChatRoomById(GROUP).getNoticeCount() > 0, 20);
        ContentValues unpinned = new ContentValues();
        // Unpinning the group leaves the order to send time, and the new chat's send time lies 60
        // s ahead, so it comes first.
        unpinned.put("is_top", 0);
        ChatDBUtil.getInstance().updateChatRoom(GROUP, unpinned);
        ContentValues newer = new ContentValues();
        newer.put("title", "newer chat");
        newer.put("chat_type", 3);
        newer.put("is_visible", 1);
        newer.put("is_top", 0);
        newer.put("notice_count", 2);
        newer.put("send_time", System.currentTimeMillis() + 60000);
        // Adds or updates a chat row c-newer with 2 unread notices, visible and unpinned.
        ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(newer, "c-newer");
        List<ChatRoomUiVo> list = local().getFragmentChatRoomList();
        assertTrue(indexOf(list, "c-newer") < indexOf(list, GROUP));

        ContentValues pinned = new ContentValues();
        pinned.put("is_top", 1);
        // Once the group is pinned it goes before c-newer despite its older send time.
        ChatDBUtil.getInstance().updateChatRoom(GROUP, pinned);
        list = local().getFragmentChatRoomList();
        assertTrue(indexOf(list, GROUP) < indexOf(list, "c-newer"));

        // Clearing the group's badge must lower the total by exactly the group's count, for
        // example 5 minus 3 leaves 2.
        int total = local().getTotalBadgeNum();
        int group = ChatDBUtil.getInstance().queryChatRoomById(GROUP).getNoticeCount();
        local().clearChatRoomBadgeNum(GROUP);
        assertEquals(0, ChatDBUtil.getInstance().queryChatRoomById(GROUP).getNoticeCount());
        assertEquals(total - group, local().getTotalBadgeNum());
        // An unknown chat id yields null rather than an empty row.
        assertNull(ChatDBUtil.getInstance().queryChatRoomById("c-none"));
    }

    /**
     * Fails the test when the chat is not listed instead of returning -1, so the order checks
     * above never compare against a missing row.
     */
    private static int indexOf(List<ChatRoomUiVo> list, String chatId) {
        for (int i = 0; i < list.size(); i++) {
            if (chatId.equals(list.get(i).getChatId())) {
                return i;
            }
        }
        throw new AssertionError(chatId + " is not listed");
    }
}
