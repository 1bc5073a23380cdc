/*
 * Exercises the settings screens of a private chat and of groups. In the avatar test the
 * server-side Store is read directly. setUp logs in the app's account, builds two peers from other
 * accounts and sets up the conversation list as a controller. Each test creates a chat through a
 * peer with chat, opens it and its settings with settings, and acts through the UI, answering
 * confirmations with sure. It then waits for a record a peer received, checked with got, or for
 * the row to leave the list. Peers opened in try blocks act once under the app's own account and
 * are closed at once.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The settings of a private chat and of a group: clear, quit, dissolve, members, admins, transfer and avatar. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    private ImPeer seller;
    private ImPeer lisi;
    /**
     * It is kept as a controller so tests can pause and resume the list around the screens they
     * open.
     */
    private ActivityController<MessageMainActivity> main;
    private ListView list;
    /**
     * settings sets this field, and tests read the chat's rows from it after leaving the settings
     * screen.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        seller = new ImPeer("seller01", "Seller@123");
        lisi = new ImPeer("buyer02", "Buyer@456");
        main = Robolectric.buildActivity(MessageMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class)).setup();
        list = main.get().findViewById(R.id.fragment_message_swipe_listview);
    }

    @After
    public void tearDown() {
        seller.close();
        lisi.close();
    }

    /** A new chat of the creator's with the users, in which the creator says the text; its chat id. */
    private static String chat(ImPeer creator, IcolleagueProtocol.ChatType type, String title, String text, String... users) throws Exception {
        IcolleagueProtocol.CreateChatRequest.Builder cc = IcolleagueProtocol.CreateChatRequest.newBuilder().setChatType(type)
                .setTempId("t" + System.nanoTime());
        if (title != null) {
            cc.setTitle(title);
        }
        for (String u : users) {
            cc.addUser(u);
        }
        // The chat id comes from the create response. The creator then says the text, which gives
        // the chat a list row showing it, and settings finds the chat by that text.
        String chatId = creator.call(IcolleagueProtocol.MSG.CreateChat_Request, IcolleagueProtocol.Request.newBuilder().setCreateChat(cc))
                .getResponse().getCreateChat().getChat().getChatId();
        creator.say(chatId, text);
        return chatId;
    }

    /** Opens the chat whose row shows the text from the conversation list, then its settings. */
    private <T extends android.app.Activity> T settings(String text) throws Exception {
        // The row may arrive later, so the wait comes before the position is taken.
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, text) >= 0, 30);
        MsgUi.click(list, MsgUi.rowOf(list, text));
        // The list is paused while the chat is in front, and tests call resume when they come back
        // to it.
        main.pause();
        chat = MsgSession.openChat(TestSupport.startNext());
        chat.findViewById(R.id.header_bar_btn_more).performClick();
        return TestSupport.startNext();
    }

    /** Answers the confirmation the screen shows with "sure". */
    private static void sure() {
        // This takes the most recent dialog, so it must follow right after the click that shows
        // the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSure).performClick();
    }

    /**
     * Returns true when the peer received a record of the type, in the chat, for the user, whose
     * content holds the exact text "value":"<value>". For value 2 it looks for "value":"2".
     */
    private static boolean got(ImPeer peer, String chatId, MessageRecord.Type type, String userId, String value) {
        // The whole received list is scanned on each call, so a matching record from earlier also
        // counts.
        return peer.received.stream().anyMatch(r -> r.getChatId().equals(chatId) && r.getType() == type
                && r.getUserId().equals(userId) && r.getContent().contains("\"value\":\"" + value + "\""));
    }

    @Test
    public void muteAndClearThePrivateChat() throws Exception {
        String text = "上批货款已付 " + System.nanoTime() % 100000;
        // This is a private chat that the seller starts with user 10001.
        String chatId = chat(seller, IcolleagueProtocol.ChatType.Private, null, text, "10001");
        PrivateChatInfoActivity info = settings(text);
        info.findViewById(R.id.set_disturb_togglebtn).performClick();
        // A separate peer under the app's own account asks the server for the chat, polling until
        // its isDnd flag reads true.
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            TestSupport.waitUntil(() -> {
                try {
                    return me.call(IcolleagueProtocol.MSG.GetChat_Request, IcolleagueProtocol.Request.newBuilder().setGetChat(
                            IcolleagueProtocol.GetChatRequest.newBuilder().setChatId(chatId))).getResponse().getGetChat().getChat().getIsDnd();
                } catch (InterruptedException e) {
                    // The waitUntil condition cannot throw the checked InterruptedException, so it
                    // is wrapped.
                    throw new IllegalStateException(e);
                }
            }, 30);
        }
        info.findViewById(R.id.private_info_Clean_ll).performClick();
        sure();
        info.finish();
        TestSupport.idle(300);
        ListView msgs = chat.findViewById(R.id.msg_listView);
        // The rows text is the assertion's message, and the text must no longer be shown.
        assertTrue(MsgUi.rows(msgs), MsgUi.rowOf(msgs, text) < 0);
        chat.finish();

        ChatActivity again = TestSupport.start(chat.getIntent());  // opened anew: nothing comes back from the store or the server
        TestSupport.idle(3500);  // the screen asks the server for older messages and stops waiting after 3 s
        ListView shown = again.findViewById(R.id.msg_listView);
        assertTrue(MsgUi.rows(shown), MsgUi.rowOf(shown, text) < 0);
    }

    @Test
    public void memberQuitsTheGroup() throws Exception {
        String text = "本群用于询价 " + System.nanoTime() % 100000;
        // The seller creates the group with 10001 and 10002, so the app's account is a member but
        // not the creator.
        String chatId = chat(seller, IcolleagueProtocol.ChatType.Colleague, "询价" + System.nanoTime() % 1000, text, "10001", "10002");
        GroupChatInfoActivity info = settings(text);
        info.findViewById(R.id.dissolution_discuss_btn).performClick();
        sure();
        TestSupport.waitUntil(info::isFinishing, 30);
        // The seller must see a ChangeMemberStatus record for 10001 with value 0.
        TestSupport.waitUntil(() -> got(seller, chatId, MessageRecord.Type.ChangeMemberStatus, "10001", "0"), 30);
        main.resume();  // back on the conversation list
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, text) < 0, 30);
    }

    @Test
    public void ownerDissolvesTheGroup() throws Exception {
        String text = "收到请回复 " + System.nanoTime() % 100000;
        String chatId;
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            // The app's own account creates the group with 20001, so the app is its owner. This
            // peer closes before the UI starts.
            chatId = chat(me, IcolleagueProtocol.ChatType.Colleague, "解散" + System.nanoTime() % 1000, "建群", "20001");
        }
        // The seller's message is the text the list row shows, and settings opens the chat by it.
        seller.say(chatId, text);
        GroupChatInfoActivity info = settings(text);
        info.findViewById(R.id.dissolution_group_btn).performClick();
        sure();
        TestSupport.waitUntil(info::isFinishing, 30);
        // The seller must see a KickChat record for 10001 with value 0.
        TestSupport.waitUntil(() -> got(seller, chatId, MessageRecord.Type.KickChat, "10001", "0"), 30);
        main.resume();
        TestSupport.waitUntil(() -> MsgUi.rowOf(list, text) < 0, 30);
    }

    @Test
    public void ownerSetsAndUnsetsAnAdminRemovesAMemberAndTransfersTheGroup() throws Exception {
        String text = "报价已更新 " + System.nanoTime() % 100000;
        String chatId;
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            chatId = chat(me, IcolleagueProtocol.ChatType.Colleague, "管理" + System.nanoTime() % 1000, "建群", "20001", "10002");
        }
        seller.say(chatId, text);
        GroupChatInfoActivity info = settings(text);
        // The test waits until the member-count text contains "3" before opening the members.
        TestSupport.waitUntil(() -> MsgUi.texts(info.findViewById(R.id.group_member_total_tv)).contains("3"), 30);
        info.findViewById(R.id.group_all_member_ll).performClick();
        GroupMemberActivity members = TestSupport.startNext();
        ListView rows = members.findViewById(R.id.member_list);

        members.findViewById(R.id.header_bar_tv_more).performClick();  // 管理 → 设置管理员
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_set_group).performClick();
        // The row is built from the adapter at the member's position, so it need not be on screen.
        // The same view is clicked twice below.
        View row = rows.getAdapter().getView(MsgUi.rowOf(rows, "王五"), null, rows);
        row.findViewById(R.id.choice_member).performClick();
        // The first click must produce a ChangeManagerLevel record for 20001 with value 2, and the
        // second click one with value 3.
        TestSupport.waitUntil(() -> got(seller, chatId, MessageRecord.Type.ChangeManagerLevel, "20001", "2"), 30);
        row.findViewById(R.id.choice_member).performClick();
        TestSupport.waitUntil(() -> got(seller, chatId, MessageRecord.Type.ChangeManagerLevel, "20001", "3"), 30);

        members.findViewById(R.id.header_bar_tv_more).performClick();  // 完成
        members.findViewById(R.id.header_bar_tv_more).performClick();  // 管理 → 删除成员
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_group).performClick();
        // The position is taken before the delete, while the row still exists.
        int li = MsgUi.rowOf(rows, "李四");
        rows.getAdapter().getView(li, null, rows).findViewById(R.id.delete_member_btn).performClick();
        // The removed member's own peer receives QuitChat for 10002, and the row then leaves the
        // member list.
        TestSupport.waitUntil(() -> got(lisi, chatId, MessageRecord.Type.QuitChat, "10002", "0"), 30);
        TestSupport.waitUntil(() -> MsgUi.rowOf(rows, "李四") < 0, 30);
        members.finish();
        TestSupport.idle(400); // back on the settings a moment later: the screens drop a second start within 300 ms

        // The transfer screen is another GroupMemberActivity. Clicking a candidate row asks for
        // confirmation.
        info.findViewById(R.id.transfer_group_btn).performClick();
        GroupMemberActivity transfer = TestSupport.startNext();
        ListView candidates = transfer.findViewById(R.id.member_list);
        MsgUi.click(candidates, MsgUi.rowOf(candidates, "王五"));
        sure();
        // Both level changes must reach the seller, so one wait covers the two records.
        TestSupport.waitUntil(() -> got(seller, chatId, MessageRecord.Type.ChangeManagerLevel, "20001", "1")
                && got(seller, chatId, MessageRecord.Type.ChangeManagerLevel, "10001", "3"), 30);  // the seller owns it now
    }

    @Test
    public void ownerChangesTheGroupsAvatar() throws Exception {
        String text = "换个群头像 " + System.nanoTime() % 100000;
        String chatId;
        try (ImPeer me = new ImPeer("buyer01", "Buyer@123")) {
            chatId = chat(me, IcolleagueProtocol.ChatType.Colleague, "头像" + System.nanoTime() % 1000, "建群", "20001");
        }
        seller.say(chatId, text);
        GroupChatInfoActivity info = settings(text);
        // The started-for-result queue is drained so that the next read returns the picker the
        // avatar click launches.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            // the screens started before (this one, from the chat)
        }
        info.findViewById(R.id.group_head_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_pick).performClick();
        // the gallery picker answers with a photo on the device
        File photo = new File(info.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 120×90 PNG written to the cache directory is the file whose path the picker result
            // returns.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker intent is taken before the result, because receiveResult needs the request it
        // answers.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        TestSupport.idle(400);  // choosing takes a moment (the screen ignores a second start within 300 ms)
        // The result lists one path under the selector's EXTRA_RESULT key, the way the gallery
        // picker answers.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // After the pick, the screen starts a crop for result. ClipImageActivity is run from that
        // intent, and its header button sets the result that is passed back.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = TestSupport.start(crop);
        clip.findViewById(R.id.header_bar_tv_more).performClick();
        shadowOf(info).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        // The cropped bytes come from the file named by the result's path extra.
        byte[] clipped = Files.readAllBytes(new File(shadowOf(clip).getResultIntent().getStringExtra("path")).toPath());
        // headPics maps the chat id to a key in files. The stored upload must equal the cropped
        // file byte for byte.
        TestSupport.waitUntil(() -> Store.get().headPics.containsKey(chatId), 30);
        assertArrayEquals(clipped, Store.get().files.get(Store.get().headPics.get(chatId)).bytes);
    }
}
