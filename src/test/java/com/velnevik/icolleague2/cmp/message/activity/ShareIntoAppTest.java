/*
 * Covers content shared into the app from another app: a link, a picture with a file, a session
 * timeout, and a file deleted before sending. share starts the incoming send intent, expects a
 * ChatShareToActivity, and then starts the ChatShareFileActivity that screen launched.
 * confirmPopup and confirm drive the popup that takes a remark and sends, while received scans
 * what the peer buyer02 got from user 10001 for an attachment of a given type. setUp logs in,
 * passes the package name to StartScreens.topTask and opens the peer, which tearDown closes. Each
 * test picks a target conversation and confirms, then checks the peer's records, a toast or the
 * next started screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactChoiceActivity;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AttachmmentType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another app shares a link, a picture and a file into the app; the user picks a conversation and the other member gets them. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    /**
     * One peer per test; its received list is what received() scans.
     */
    private ImPeer lisi;

    @Before
    public void setUp() throws Exception {
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        // topTask is given this app's package before any share starts, and the tests later read
        // started screens through StartScreens.nextStarted.
        StartScreens.topTask(RuntimeEnvironment.getApplication().getPackageName());
        lisi = new ImPeer("buyer02", "Buyer@456");
    }

    @After
    public void tearDown() {
        lisi.close();
    }

    /** The share sheet's intent reaches the app's share screen, which hands it to the conversation chooser. */
    private static ChatShareFileActivity share(Intent send) throws Exception {
        // The send intents built here name no component, so the instanceof check fails unless the
        // intent started ChatShareToActivity.
        assertTrue(TestSupport.start(send) instanceof ChatShareToActivity);
        // The chooser's intent is taken from MsgSession.started, so the share screen must have
        // started ChatShareFileActivity.
        ChatShareFileActivity chooser = TestSupport.start(MsgSession.started(ChatShareFileActivity.class));
        TestSupport.idle(300);
        return chooser;
    }

    /** The confirm popup of the share, once it shows. */
    private static PopupWindow confirmPopup() {
        // A popup counts only once it is showing and its content holds the remark field, so an
        // earlier popup cannot satisfy the wait.
        TestSupport.waitUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.chat_share_des_et) != null;
        }, 30);
        // The latest popup is read again after the wait; this is the one the wait accepted unless
        // another popup appeared in between.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the remark in the confirm popup and sends. */
    private static void confirm(String remark) {
        PopupWindow popup = confirmPopup();
        ((EditText) popup.getContentView().findViewById(R.id.chat_share_des_et)).setText(remark);
        // The right dialog button sends, and the remark may be empty, as the group tests pass an
        // empty string.
        popup.getContentView().findViewById(R.id.dialogRightBtn).performClick();
    }

    /**
     * Returns the first record, in arrival order, from user 10001 with an attachment of the given
     * type, or null; records without attachments are skipped.
     */
    private MessageRecord received(AttachmmentType type) {
        for (MessageRecord r : lisi.received) {
            if ("10001".equals(r.getUserId()) && r.hasAttachment() && r.getAttachment().getAttachmentType() == type) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void linkSharedIntoANewPrivateChatReachesTheColleague() throws Exception {
        ChatShareFileActivity chooser = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "竞价公告").putExtra(Intent.EXTRA_TEXT, "http://www.portal.example/notice/200001.html"));
        // A height above zero shows the search box was laid out, not just present in the view
        // tree.
        assertTrue("the search box shows", chooser.findViewById(R.id.search_et).getHeight() > 0);

        // a new chat with 李四, picked in the contact chooser
        chooser.findViewById(R.id.chat_new_room_layout).performClick();
        // The new-room layout starts the contact picker, and its intent is kept so the picker's
        // result can be routed back to the chooser.
        Intent toPicker = MsgSession.started(ContactChoiceActivity.class);
        ContactChoiceActivity picker = TestSupport.start(toPicker);
        ListView people = picker.findViewById(com.velnevik.icolleague2.R.id.mycontacts_lv);
        TestSupport.waitUntil(() -> MsgUi.rowOf(people, "李四") >= 0, 30);
        MsgUi.click(people, MsgUi.rowOf(people, "李四"));
        picker.findViewById(com.velnevik.icolleague2.R.id.header_bar_tv_more).performClick();
        // The picker's result code and intent, set when its header button was clicked, go to the
        // chooser as the answer to that request.
        shadowOf(chooser).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        View popup = confirmPopup().getContentView();
        // The shared subject must appear in the confirm popup, and the failure message is the
        // popup's texts.
        assertTrue(MsgUi.texts(popup), MsgUi.texts(popup).contains("竞价公告"));
        confirm("请看这个公告");

        // Both the rich-text card and the remark text have to arrive, and the wait accepts them in
        // either order.
        TestSupport.waitUntil(() -> received(AttachmmentType.RICHTEXT) != null && lisi.find("请看这个公告") != null, 30);
        MessageRecord card = received(AttachmmentType.RICHTEXT);
        // The attachment content is JSON whose data object holds the url and the title of the
        // shared link.
        org.json.JSONObject data = new org.json.JSONObject(card.getAttachment().getContent()).getJSONObject("data");
        assertEquals("http://www.portal.example/notice/200001.html", data.getString("url"));
        assertEquals("竞价公告", data.getString("title"));
        // The card and the remark must share one chat id, the new private chat's.
        assertEquals(card.getChatId(), lisi.find("请看这个公告").getChatId());

        // the result: stay in the app, which goes on to its messages tab
        TestSupport.waitUntil(() -> {
            // p is not null-checked here: by now the confirm popup exists, so getLatestPopupWindow
            // returns at least that one.
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p.isShowing() && p.getContentView().findViewById(R.id.remain_tv) != null;
        }, 10);
        View result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("发送成功", ((android.widget.TextView) result.findViewById(R.id.title_tv)).getText().toString());
        result.findViewById(R.id.remain_tv).performClick();
        Intent main = StartScreens.nextStarted();
        // Started intents are drained until one carries this package's MAIN_ACTION; if none does,
        // main ends up null and the next line throws, failing the test.
        while (main != null && !(chooser.getPackageName() + ".action.MAIN_ACTION").equals(main.getAction())) {
            main = StartScreens.nextStarted();
        }
        // The main action intent must carry from set to chat_icolleague2, and by then the chooser
        // must be finishing.
        assertEquals("chat_icolleague2", main.getStringExtra("from"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void pictureAndFileSharedIntoTheGroupReachTheMembers() throws Exception {
        // Both files go into the app's external files directory and are shared as file URIs.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File picture = new File(dir, "coil.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 by 40 ARGB_8888 bitmap written as PNG at quality 100 gives a real image file to
            // share.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File sheet = new File(dir, "报价单.txt");
        try (FileOutputStream out = new FileOutputStream(sheet)) {
            // The text is encoded as UTF-8 before writing.
            out.write("热轧卷板 4200".getBytes("UTF-8"));
        }
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(picture));
        streams.add(Uri.fromFile(sheet));
        ChatShareFileActivity chooser = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));

        ListView rooms = chooser.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> MsgUi.rowOf(rooms, "竞价交流群") >= 0, 10);
        MsgUi.click(rooms, MsgUi.rowOf(rooms, "竞价交流群"));
        // An empty remark is sent, so only the attachments are checked.
        confirm("");

        // This wait has the file's longest limit, 60, and it needs both the image and the
        // application record to be present.
        TestSupport.waitUntil(() -> received(AttachmmentType.IMAGE) != null && received(AttachmmentType.APPLICATION) != null, 60);
        assertEquals("c900001", received(AttachmmentType.IMAGE).getChatId());
        // The file's record is matched by its file name appearing in the attachment content.
        assertTrue(received(AttachmmentType.APPLICATION).getAttachment().getContent().contains("报价单.txt"));
    }

    @Test
    public void sessionTimeOutOnTheShareScreenGoesToLogin() throws Exception {
        ChatShareFileActivity chooser = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "库存表"));
        // A session-timeout broadcast is sent through LocalBroadcastManager on the action
        // Constants builds for this context.
        android.support.v4.content.LocalBroadcastManager.getInstance(chooser).sendBroadcast(
                new Intent(com.velnevik.icolleague2.utils.Constants.getSessionTimeOutReceiverAction(chooser)));
        TestSupport.idle(200);
        // The next started screen must be the login action with sessionTimeOut set to true, and
        // the chooser must be finishing.
        Intent toLogin = StartScreens.nextStarted();
        assertEquals(chooser.getPackageName() + ".action.LOGIN_ACTION", toLogin.getAction());
        assertTrue(toLogin.getBooleanExtra("sessionTimeOut", false));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aFileGoneBeforeSendingIsReportedAsNotSent() throws Exception {
        File gone = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "合同.pdf");
        // Creates an empty file, so the share has a real URI at the moment the room is picked.
        new FileOutputStream(gone).close();
        ChatShareFileActivity chooser = share(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gone)));
        ListView rooms = chooser.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> MsgUi.rowOf(rooms, "竞价交流群") >= 0, 10);
        MsgUi.click(rooms, MsgUi.rowOf(rooms, "竞价交流群"));
        // The file is deleted after the room is picked and before confirming; delete must return
        // true, so the file is surely gone when the send runs.
        assertTrue(gone.delete());
        confirm("");
        // The failure shows as a toast, and at that point the peer must hold no APPLICATION
        // record.
        TestSupport.waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals(null, received(AttachmmentType.APPLICATION));
    }
}
