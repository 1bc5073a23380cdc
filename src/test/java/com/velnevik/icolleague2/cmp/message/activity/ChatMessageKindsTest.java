/*
 * Sends each kind of attachment from the open group chat c900001 and checks what the peer
 * receives: mentions, files, video, voice, contact cards and locations, plus a file and a location
 * that the peer sends. setUp logs in, creates the peer and builds the chat through an
 * ActivityController, and tearDown closes both. Picker screens are found with MsgSession.started
 * and started by hand. Their results reach the chat through finishInto or receiveResult. Records
 * are searched newest first in peer.received, and download fetches the stored bytes by attachment
 * id.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.mycontacts.ContactsUi;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AttachmmentType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SayRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;

/** The kinds of message the group chat sends, each through the screen the app opens for it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageKindsTest {

    private ImPeer peer;
    /**
     * Held so tearDown can pause, stop and destroy the chat.
     */
    private ActivityController<ChatActivity> screen;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        peer = new ImPeer("buyer02", "Buyer@456");
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true)).setup();
        chat = MsgSession.openChat(screen.get());
    }

    @After
    public void tearDown() {
        peer.close();
        if (screen != null) { // the user leaves the chat: the next test's log-in must not lay out its list
            com.velnevik.icolleague2.main.StartScreens.topTask(chat.getPackageName());
            screen.pause().stop().destroy();
        }
    }

    /** Opens the "more" panel and taps its item, as the user does. */
    private void more(String item) {
        chat.findViewById(R.id.more_cb).performClick();
        // Lets the panel lay out so its grid has rows before listShowing searches the visible
        // views.
        TestSupport.idle(300);
        android.widget.AdapterView<?> grid = MsgUi.listShowing(chat.findViewById(R.id.more_ll), item);
        // If no visible list shows the item, listShowing returns null and the click fails with a
        // NullPointerException.
        MsgUi.click(grid, MsgUi.rowOf(grid, item));
    }

    /** The record of the kind that this user sent last and the other member received. */
    private MessageRecord received(AttachmmentType type) {
        // The limit is 60 because attachments take longer. last is called again afterwards, so it
        // returns the newest match at that moment.
        TestSupport.waitUntil(() -> last(type) != null, 60);
        return last(type);
    }

    private MessageRecord last(AttachmmentType type) {
        // Scans from the end so the newest matching record wins when earlier steps left others of
        // the same kind. hasAttachment is checked before getAttachment is read.
        for (int i = peer.received.size() - 1; i >= 0; i--) {
            MessageRecord r = peer.received.get(i);
            if ("10001".equals(r.getUserId()) && r.hasAttachment() && r.getAttachment().getAttachmentType() == type) {
                return r;
            }
        }
        return null;
    }

    private static byte[] download(String attachId) throws Exception {
        // Builds the URL from the app's own config, so the test reads the bytes stored under that
        // attachment id.
        try (InputStream in = new URL(ConfigUtil.getInst().getDownloadUrl(attachId)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Hands the started screen's result back to the chat, as the system does when it finishes. */
    private void finishInto(Activity screen, Intent request) {
        // The picker must have finished itself. Its result code and intent then reach the chat
        // against the original request intent, which Robolectric uses to find the request code.
        assertTrue(screen.isFinishing());
        shadowOf(chat).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Types "@" into the input, picks the member in the list it opens, adds the words and sends; the content the other member got. */
    private String mention(String name, String words) throws Exception {
        EditText input = chat.findViewById(R.id.msg_et);
        input.setText("请确认 ");
        // "请确认 " has four characters, so selection 4 and the insert at 4 place the @ at its end,
        // as typing would, and that opens the member picker.
        input.setSelection(4);
        input.getText().insert(4, "@");
        Intent pick = MsgSession.started(ChoiceMemberActivity.class);
        ChoiceMemberActivity members = TestSupport.start(pick);
        ListView list = members.findViewById(R.id.member_list);
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, name) >= 0, 30);
        MsgUi.click(list, MsgUi.rowOf(list, name));
        finishInto(members, pick);
        // After the result the input must hold @ and the name. The input text is the message if
        // the check fails.
        assertTrue(input.getText().toString(), input.getText().toString().contains("@" + name));
        input.append(words);
        chat.findViewById(R.id.send_btn).performClick();
        // The appended words make the message findable on the peer's side. The content returned
        // carries the mention's encoded form.
        TestSupport.waitUntil(() -> peer.find(words) != null, 30);
        return peer.find(words).getContent();
    }

    /** The chat's last bubble, scrolled into sight once it shows the view and can be tapped. */
    private View lastBubble(int id) {
        TestSupport.idle(400);  // a moment after the last screen: the screens drop a second start within 300 ms
        ListView msgs = chat.findViewById(R.id.msg_listView);
        TestSupport.waitUntil(() -> {
            // Each poll scrolls to the last item again, since rows may still arrive. It checks
            // that the last laid-out row holds the view and that its content layout has a click
            // listener.
            msgs.setSelection(msgs.getCount() - 1);
            View last = msgs.getChildAt(msgs.getChildCount() - 1);
            return last != null && last.findViewById(id) != null && last.findViewById(R.id.content_layout).hasOnClickListeners();
        }, 20);
        return msgs.getChildAt(msgs.getChildCount() - 1);
    }

    @Test
    public void mentionAMemberChosenAfterTypingAt() throws Exception {
        String got = mention("李四", "到货");
        // The mention is sent with the member's user id, not only the name.
        assertTrue(got, got.contains("10002"));
    }

    @Test
    public void mentionAMemberWhoseNameHasBrackets() throws Exception {
        // a buyer of 王五's joins the group: the other member adds him
        Store.User buyer = new Store.User();
        // The user is added straight into the stub server's store and then to the group by the
        // peer, so the picker lists a name with brackets.
        buyer.userId = "20002";
        buyer.userCode = "seller02";
        buyer.userName = "王五(采购)";
        buyer.companyName = "示例钢铁股份有限公司";
        Store.get().users.add(buyer);
        peer.call(MSG.AddMember_Request, Request.newBuilder().setAddMember(
                com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AddMemberRequest.newBuilder().setChatId("c900001").addUserId("20002")));

        String got = mention("王五(采购)", "报价");
        // The brackets survive in the encoded mention, which holds both the id and the full name.
        assertTrue(got, got.contains("@{userId=20002,userName=王五(采购)}"));
    }

    @Test
    public void fileChosenInThePickerIsSentAndCanBeDownloaded() throws Exception {
        // A unique name in the app's root path, so the picker lists the file and rowOf matches
        // only it.
        File file = new File(FilePathUtil.getInstance().getRootPath(), "报价单" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "热轧卷板 4200 元/吨".getBytes("UTF-8"));
        more("文件");
        Intent request = MsgSession.started(MessageChoseFileActivity.class);
        MessageChoseFileActivity picker = TestSupport.start(request);
        ExpandableListView files = picker.findViewById(R.id.file_list_lv);
        TestSupport.waitUntil(() -> files.getExpandableListAdapter() != null && files.getExpandableListAdapter().getGroupCount() > 0, 30);
        // Every group is expanded so the file's child row is among the rows the adapter gives
        // rowOf and click.
        for (int g = 0; g < files.getExpandableListAdapter().getGroupCount(); g++) {
            files.expandGroup(g);
        }
        MsgUi.click(files, MsgUi.rowOf(files, file.getName()));
        picker.findViewById(R.id.send_btn).performClick();
        finishInto(picker, request);
        MessageRecord r = received(AttachmmentType.APPLICATION);
        assertTrue(r.getAttachment().getContent(), r.getAttachment().getContent().contains(file.getName()));
        // The downloaded bytes must equal the file on disk.
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(r.getAttachment().getAttachId()));
    }

    @Test
    public void thePickersLocalTabReplacesTheRecentFiles() throws Exception {
        more("文件");
        MessageChoseFileActivity picker = TestSupport.start(MsgSession.started(MessageChoseFileActivity.class));
        picker.findViewById(R.id.local_rbtn).performClick();
        TestSupport.idle(100);
        // Tapping the local tab hides the fragment tagged appFileChoiceFragment.
        assertTrue(picker.getSupportFragmentManager().findFragmentByTag("appFileChoiceFragment").isHidden());
    }

    @Test
    public void fileTheOtherMemberSendsOpensOnceDownloaded() throws Exception {
        // the other member sends a price list big enough that its download reports progress first
        Store.FileEntry f = Store.get().putFile("价格表" + System.nanoTime() + ".txt", "text/plain",
                "热轧卷板 4200 元/吨\n".repeat(4000).getBytes("UTF-8"));
        // attachType is set by hand to APPLICATION so the entry counts as a file. The peer then
        // says it into the group by its id, with a unique temp id.
        f.attachType = AttachmmentType.APPLICATION.getNumber();
        peer.call(MSG.Say_Request, Request.newBuilder().setSay(SayRequest.newBuilder().setChatId("c900001").setAttachmentId(f.id).setTempId("t" + System.nanoTime())));

        // lastBubble waits for the file bubble and its listener. The test passes once the chat
        // starts an ACTION_VIEW activity.
        lastBubble(R.id.file_name).findViewById(R.id.content_layout).performClick();
        // peek leaves the started intent in place instead of consuming it.
        TestSupport.waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(chat).peekNextStartedActivity().getAction()), 30);
    }

    @Test
    public void videoRecordedOnTheVideoScreenIsSent() throws Exception {
        more("视频");
        Intent request = MsgSession.started(VideoActivity.class);
        // what the recording screen leaves behind: the clip in the video folder, its name in the cache
        String name = "VID_" + System.nanoTime() + ".mp4";
        // Eight bytes are written as the clip, and the final check compares the download's length
        // to the same 8.
        Files.write(new File(FilePathUtil.getInstance().getVideoPath(), name).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        CacheUtil.getInstance().saveVideoFileName(name);
        // The result carries no data, so the chat has to take the clip's name from the cache saved
        // above.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent());
        MessageRecord r = received(AttachmmentType.VIDEO);
        assertEquals(8, download(r.getAttachment().getAttachId()).length);
    }

    @Test
    public void voiceRecordedWhilePressingIsSentAndPlaysBack() throws Exception {
        chat.findViewById(R.id.voice_btn).performClick();
        View say = chat.findViewById(R.id.say_btn);
        assertEquals(View.VISIBLE, say.getVisibility());
        TestSupport.idle(300); // the bar is laid out with the button in place
        int[] at = new int[2];
        // The touch lands 5 pixels inside the button's window position. It goes through the
        // activity so the bar's own touch handling sees it.
        say.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, so they form one gesture.
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // The press is held for 1500 before ACTION_UP ends it, giving the recorder time to capture
        // sound.
        TestSupport.idle(1500);
        chat.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        MessageRecord r = received(AttachmmentType.AUDIO);
        assertEquals("OggS", new String(download(r.getAttachment().getAttachId()), 0, 4, "ISO-8859-1")); // an Ogg Speex recording

        // the sender taps the voice bubble: the recording is heard
        AtomicInteger heard = new AtomicInteger();
        // Counts PCM samples written to any AudioTrack. More than zero means playback ran.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> heard.addAndGet(pcm.length));
        lastBubble(R.id.voice).findViewById(R.id.content_layout).performClick();
        TestSupport.waitUntil(() -> heard.get() > 0, 20);
    }

    @Test
    public void cardOfAPickedContactIsSent() throws Exception {
        more("名片");
        Intent request = MsgSession.started(com.velnevik.icolleague2.cmp.mycontacts.activity.ContactChoiceActivity.class);
        Activity picker = TestSupport.start(request);
        TestSupport.waitUntil(() -> ContactsUi.row(picker, "李四") >= 0, 30);
        ContactsUi.tap(picker, "李四");
        // The header's more button confirms the choice. finishInto then asserts that the picker
        // finished.
        picker.findViewById(R.id.header_bar_tv_more).performClick();
        finishInto(picker, request);
        // The card may sit in the content or in the attachment content, so both are joined before
        // searching for the phone number.
        TestSupport.waitUntil(() -> peer.received.stream().anyMatch(r -> (r.getContent() + r.getAttachment().getContent())
                .contains("13800000002")), 60);
        MessageRecord r = peer.received.stream().filter(x -> (x.getContent() + x.getAttachment().getContent())
                .contains("13800000002")).findFirst().get();
        String card = r.getContent() + r.getAttachment().getContent();
        // JSON of type card holding the contact's name.
        assertTrue(card, card.contains("\"type\":\"card\"") && card.contains("李四"));
        assertEquals("10001", r.getUserId());
    }

    @Test
    public void locationPickedOnTheMapIsSent() throws Exception {
        more("位置");
        Intent request = MsgSession.started(SendLocationActivity.class);
        SendLocationActivity map = TestSupport.start(request);
        ListView places = map.findViewById(R.id.location_lv);
        // The first place in the list is picked once the list has any.
        TestSupport.waitUntil(() -> places.getAdapter().getCount() > 0, 30);
        MsgUi.click(places, 0);
        map.findViewById(R.id.header_bar_tv_more).performClick();
        finishInto(map, request);
        MessageRecord r = received(AttachmmentType.Location);
        // The attachment content is JSON holding the picked latitude.
        assertTrue(r.getAttachment().getContent(), r.getAttachment().getContent().contains("\"lat\":\"31.40527\""));

        // the sender taps the map bubble: the map screen shows the place and its address
        lastBubble(R.id.mapView).findViewById(R.id.content_layout).performClick();
        // The bubble tap starts the map screen, found among the started activities and started by
        // hand.
        GaoDeMapOverlyActivity shown = TestSupport.start(MsgSession.started(GaoDeMapOverlyActivity.class));
        android.widget.TextView address = shown.findViewById(R.id.address_tv);
        TestSupport.waitUntil(() -> address.getText().toString().contains("31.40527"), 30);
    }

    @Test
    public void locationTheOtherMemberSendsShowsOnTheOpenChat() throws Exception {
        // the other member's phone uploads the place and says it
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new URL(ConfigUtil.getInst().getUploadDomain() + "icolleague-web/file/upload-v1").openConnection();
        up.setDoOutput(true);
        up.getOutputStream().write(("type=100&cont=" + java.net.URLEncoder.encode("{\"lat\":\"31.23041\",\"lng\":\"121.47370\"}", "UTF-8")).getBytes("UTF-8"));
        String attachId = com.google.gson.JsonParser.parseString(new String(up.getInputStream().readAllBytes(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data").get("attachId").getAsString();
        peer.call(MSG.Say_Request, Request.newBuilder().setSay(SayRequest.newBuilder().setChatId("c900001").setAttachmentId(attachId).setTempId("t" + System.nanoTime())));

        lastBubble(R.id.mapView).findViewById(R.id.content_layout).performClick();
        GaoDeMapOverlyActivity shown = TestSupport.start(MsgSession.started(GaoDeMapOverlyActivity.class));
        android.widget.TextView address = shown.findViewById(R.id.address_tv);
        // The map screen's address text must show the latitude the peer sent.
        TestSupport.waitUntil(() -> address.getText().toString().contains("31.23041"), 30);
    }
}
