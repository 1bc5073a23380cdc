/*
 * Runs the IM engine's main jobs end to end under Robolectric after MsgSession.startAndLogin has
 * logged buyer01 in: chat sync, sending and receiving text, creating and renaming a group,
 * attachment upload and download, ping, and keyword search. Most tests act through the
 * MessageBizControl service chain or IColleagueClient and then poll with TestSupport.waitUntil
 * until the local SQLite stores (ChatDBUtil, MessageDBUtil) or an observer registered on
 * MessageSubject or ResourceMessageSubject shows the outcome. An ImPeer for buyer02 plays the
 * other group member: it sends messages, asks the server for chat details and records what the
 * server delivers to it. Observers capture results in AtomicReference holders because the answers
 * come in on other threads.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.impl.ChatRoomControlLocalService;
import com.velnevik.icolleague2.cmp.message.service.impl.PingControlBizService;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IM engine's jobs, from the app's start (message service, log-in) against the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class ImEngineJobsTest {

    /**
     * The group both accounts belong to; the sync, send, push and search tests all rely on it
     * already existing on the server.
     */
    private static final String GROUP = "c900001";

    /**
     * The application returned by the login, used to build intents and reach the files directory.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    /**
     * Shortcut to the local (database-side) chat room service, which the tests use to write rows
     * the way the chat screen would.
     */
    private static ChatRoomControlLocalService local() {
        return MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlLocalService();
    }

    @Test
    public void loginSyncsTheChatsAndGoesOnline() throws Exception {
        assertTrue(NetWork.getInstance().isConnected());
        // The synced chat row appears asynchronously after login, so this waits for it before
        // comparing.
        TestSupport.waitUntil(() -> ChatDBUtil.getInstance().queryChatRoomById(GROUP) != null, 20);
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            Message chat = buyer02.call(MSG.GetChat_Request, IcolleagueProtocol.Request.newBuilder()
                    .setGetChat(IcolleagueProtocol.GetChatRequest.newBuilder().setChatId(GROUP)));
            // The title stored locally must equal the one the server gives the peer for the same
            // chat.
            assertEquals(chat.getResponse().getGetChat().getChat().getTitle(), ChatDBUtil.getInstance().queryChatRoomById(GROUP).getTitle());
        }
        // Login sync is expected to store the group's existing messages, not only its chat row.
        assertFalse(MessageDBUtil.getInstance().queryMessagesByChatId(GROUP).isEmpty());
    }

    @Test
    public void sentTextIsAcknowledgedAndReachesTheOtherMember() throws Exception {
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            // Random text and temp id keep the peer's find and the row lookups unambiguous across
            // runs.
            String text = "hello " + UUID.randomUUID();
            String tempId = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            // as MessageListViewManager.sendTextMessage does
            MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                    .getChatRoomControlNetService().sendTextMessage(GROUP, tempId, text);
            // The local rows are written with the temp id and SENDING status, just as the chat
            // screen writes them before any answer.
            local().addTextMessage(GROUP, ChatEntityType.COLLEAGUE, text, tempId, now, SendEntityStatus.SENDING);
            local().updateChatRoom(GROUP, text, tempId, now, SendEntityStatus.SENDING, MimeEntityType.TEXT);

            TestSupport.waitUntil(() -> buyer02.find(text) != null, 20);
            // The id the server assigned, which the acknowledgement applies to the stored message.
            String msgId = buyer02.find(text).getMsgId();
            // The sender id the server gives the logged-in buyer01.
            assertEquals("10001", buyer02.find(text).getUserId());
            TestSupport.waitUntil(() -> {
                // The row is looked up by the server's message id, so the wait ends only once the
                // acknowledgement has reached the store and set SEND_SUCCESS.
                MessageUiVo row = MessageDBUtil.getInstance().queryMessageUiById(msgId);
                return row != null && row.getSendStatus() == SendStatus.SEND_SUCCESS;
            }, 20);
        }
    }

    @Test
    public void pushedMessageIsStoredAndListed() throws Exception {
        String text = "push " + UUID.randomUUID();
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            Message ack = buyer02.call(MSG.Say_Request, IcolleagueProtocol.Request.newBuilder().setSay(
                    IcolleagueProtocol.SayRequest.newBuilder().setChatId(GROUP).setContent(text).setTempId("t1")));
            // The server must accept the peer's message before the push to this client is awaited.
            assertTrue(ack.getResponse().getResultFlag());
            String msgId = ack.getResponse().getSay().getMsgId();
            TestSupport.waitUntil(() -> MessageDBUtil.getInstance().queryMessageUiById(msgId) != null, 20);
            assertEquals(text, MessageDBUtil.getInstance().queryMessageUiById(msgId).getContent());
            // The chat list row for the group shows the pushed text as its last content and counts
            // it as unread.
            ChatRoomUiVo row = local().getFragmentChatRoomList().stream().filter(c -> GROUP.equals(c.getChatId()))
                    .findFirst().orElse(null);
            assertNotNull(row);
            assertEquals(text, row.getContent());
            assertTrue(row.getNoticeCount() > 0);
        }
        // the message list the notification opens
        Activity main = Robolectric.buildActivity(MessageMainActivity.class, new Intent(app, MessageMainActivity.class)
                .putExtra("uncheckRepeat", true)).setup().get();
        ListView list = main.findViewById(com.velnevik.icolleague2.message.R.id.fragment_message_swipe_listview);
        TestSupport.waitUntil(() -> {
            // The adapter is checked for null on each pass because the list may not have one yet
            // while data loads.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ChatRoomUiVo && text.equals(((ChatRoomUiVo) item).getContent())) {
                    return true;
                }
            }
            return false;
        }, 20);
    }

    @Test
    public void createdGroupIsStoredAndItsTitleChanges() throws Exception {
        // The nanoTime value taken modulo 100000 adds up to five digits, so each run creates a
        // group with a new name.
        String name = "采购群" + System.nanoTime() % 100000;
        String tempId = UUID.randomUUID().toString();
        ContactVo buyer02 = new ContactVo();
        // The only member added is the peer, whose contact id is 10002.
        buyer02.setContactId("10002");
        List<ContactVo> members = new ArrayList<>();
        members.add(buyer02);
        AtomicReference<String> chatId = new AtomicReference<>();
        // Captures the new chat id from the CreateChat_Response; it is registered before the
        // request goes out so the answer cannot be missed.
        IMessageObserver created = m -> chatId.set(m.getResponse().getCreateChat().getChat().getChatId());
        MessageSubject.getInstance().addObserver(created, MSG.CreateChat_Response);
        MessageBizControl.getInstance().getUiControlBizServiceContext().getGroupControlBizService().getGroupControlNetService()
                .sendGroupChatRequest(name, 1, false, "desc", tempId, members);
        // Waits for both the response and the stored chat row, since the title check below reads
        // the row.
        TestSupport.waitUntil(() -> chatId.get() != null && ChatDBUtil.getInstance().queryChatRoomById(chatId.get()) != null, 20);
        assertEquals(name, ChatDBUtil.getInstance().queryChatRoomById(chatId.get()).getTitle());

        // EditGroupNameIntroduceActivity: the new title
        IColleagueClient.getInstance().sendMessage(ChatRoomDetailRequestTool.buildModifyReqMessage(chatId.get(),
                ChatRoomDetailRequestTool.titleBuilder(name + "2")), QueueType.FIRST);
        try (ImPeer peer = new ImPeer("buyer02", "Buyer@456")) {
            // The peer polls GetChat until the server reports the new title; the checked
            // InterruptedException is wrapped because the lambda cannot throw it.
            TestSupport.waitUntil(() -> {
                try {
                    Message chat = peer.call(MSG.GetChat_Request, IcolleagueProtocol.Request.newBuilder()
                            .setGetChat(IcolleagueProtocol.GetChatRequest.newBuilder().setChatId(chatId.get())));
                    return (name + "2").equals(chat.getResponse().getGetChat().getChat().getTitle());
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }, 20);
        }
    }

    @Test
    public void attachmentGoesUpAndComesBack() throws Exception {
        File source = new File(app.getFilesDir(), "report.txt");
        byte[] bytes = ("contract " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        Files.write(source.toPath(), bytes);
        AtomicReference<ResourceMessage> done = new AtomicReference<>();
        // Only the finishing message is kept; progress messages before it are ignored.
        IResourceObserver observer = m -> {
            if (m.isFinish()) {
                done.set(m);
            }
        };

        // An upload task: sourceFilePath is the file to send, tempAttachId is the key its progress
        // is reported under until the server's id is known.
        ResourceTask up = new ResourceTask();
        up.setAdded(new Date());
        up.setMessageId("msg-up");
        up.setChatId(GROUP);
        up.setTempAttachId("tmp-attach");
        up.setSourceFilePath(source.getAbsolutePath());
        up.setMethod(ResourceTaskMethod.UPLOAD);
        up.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        up.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
        // Registered under the temp attach id and message id before the upload starts, so the
        // finishing message cannot arrive unobserved.
        ResourceMessageSubject.getInstance().addObserver(observer, "tmp-attach", "msg-up");
        MessageBizControl.getInstance().getIcResourceControl().upload(GROUP, up);
        TestSupport.waitUntil(() -> done.get() != null, 20);
        assertTrue(done.get().isSuccess());
        // The id the server assigned to the upload; the download below fetches by it.
        String attachId = done.get().getAttachId();
        assertFalse(attachId == null || attachId.isEmpty());

        // Cleared so the next wait ends only on the download's own finish.
        done.set(null);
        File target = new File(app.getFilesDir(), "download.txt");
        ResourceTask down = new ResourceTask();
        down.setAdded(new Date());
        down.setMessageId("msg-down");
        down.setChatId(GROUP);
        // For a download the attach id goes in tempAttachId, and sourceFilePath is the destination
        // file.
        down.setTempAttachId(attachId);
        down.setSourceFilePath(target.getAbsolutePath());
        down.setMethod(ResourceTaskMethod.DOWNLOAD);
        down.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
        down.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
        // The same observer is registered again under the download's keys.
        ResourceMessageSubject.getInstance().addObserver(observer, attachId, "msg-down");
        MessageBizControl.getInstance().getIcResourceControl().download(GROUP, down);
        TestSupport.waitUntil(() -> done.get() != null, 20);
        assertTrue(done.get().isSuccess());
        // The round trip must give back the same bytes that were written at the start.
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void pingIsAnswered() {
        AtomicReference<Message> pong = new AtomicReference<>();
        // The observer is registered before the ping goes out; the test passes once any
        // Ping_Response arrives.
        MessageSubject.getInstance().addObserver(pong::set, MSG.Ping_Response);
        // what HeartBeatService sends on each tick
        PingControlBizService.getInstance().sendPingRequest();
        TestSupport.waitUntil(() -> pong.get() != null, 20);
    }

    @Test
    public void searchFindsStoredMessagesPerChatType() throws Exception {
        // A word unique to this run, so exactly one stored message can match it.
        String word = "热轧" + System.nanoTime();
        try (ImPeer buyer02 = new ImPeer("buyer02", "Buyer@456")) {
            Message ack = buyer02.call(MSG.Say_Request, IcolleagueProtocol.Request.newBuilder().setSay(
                    IcolleagueProtocol.SayRequest.newBuilder().setChatId(GROUP).setContent("今天 " + word + " 专场").setTempId("t2")));
            String msgId = ack.getResponse().getSay().getMsgId();
            TestSupport.waitUntil(() -> MessageDBUtil.getInstance().queryMessageUiById(msgId) != null, 20);
        }
        // SearchActivity with only "groups" ticked
        SearchFliterVo groupsOnly = new SearchFliterVo(true, false, false, false);
        // With only the groups flag set, the single hit must be the peer's message in the group.
        ArrayList<MessageUiVo> hits = MessageDBUtil.getInstance().queryMessagesByKeyWord(word, groupsOnly);
        assertEquals(1, hits.size());
        assertEquals(GROUP, hits.get(0).getChatId());
        // getChildList sorts hits into buckets keyed by chat type value; the hit belongs in the
        // COLLEAGUE bucket.
        assertEquals(1, groupsOnly.getChildList(hits).get(ChatEntityType.COLLEAGUE.getValue()).size());
        // With only the third flag set, the group message is excluded and nothing is found.
        assertTrue(MessageDBUtil.getInstance().queryMessagesByKeyWord(word, new SearchFliterVo(false, false, true, false)).isEmpty());
    }
}
