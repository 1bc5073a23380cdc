/*
 * Drives the group chat c900001 under Robolectric and checks what the logged-in user can do in the
 * viewer that opens when they tap a picture or video. A second account, buyer02, uploads a
 * generated PNG to the server's file store and posts it as an attachment. The helpers build on one
 * another: lisiSends returns the attach id, tap finds the list row whose MessageUiVo carries that
 * id and starts the viewer, and pressPicture waits for the full-size image in the image loader's
 * disk cache before long-pressing it. Each test then picks an item in the long-press dialog and
 * checks the toast, the saved file, the forwarded message or which layout is visible.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.base.ScanVideoImageActivity;
import com.velnevik.icolleague2.cmp.message.ImPeer;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.MsgUi;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactTargetActivity;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Tapping a picture or video in the group chat opens the viewer on it; the picture is saved or forwarded from there. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Connection of the second account; it sends every attachment these tests open and, in the
     * forward test, records what the server delivers to it.
     */
    private ImPeer lisi;
    /**
     * The group chat screen opened in setUp; tap reads its message list.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        // The logged-in user is set up before the peer connects and the chat opens; the forward
        // test expects what this account sends to carry user id 10001.
        MsgSession.startAndLogin("buyer01", "Buyer@123");
        StartScreens.topTask(RuntimeEnvironment.getApplication().getPackageName());
        lisi = new ImPeer("buyer02", "Buyer@456");
        // Opens the existing group c900001, the same chat that lisiSends posts into, so the peer's
        // attachments arrive in this screen's list.
        chat = MsgSession.openChat(TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", "c900001").putExtra("isChatRoomExist", true)));
    }

    @After
    public void tearDown() {
        // Closes the peer connection after each test.
        lisi.close();
    }

    /** 李四 uploads the file to the server and sends it into the group; returns its attach id. */
    private String lisiSends(String name, IcolleagueProtocol.AttachmmentType type) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80x60 ARGB bitmap compressed as PNG at quality 100 gives a small valid image; a video
        // is stored with these same bytes, and only its MIME type becomes video/mp4.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.FileEntry f = Store.get().putFile(name, type == IcolleagueProtocol.AttachmmentType.IMAGE ? "image/png" : "video/mp4", png.toByteArray());
        // The stored entry is tagged with the protocol number of the attachment type, so a video
        // entry is reported as a video.
        f.attachType = type.getNumber();
        // The Say request carries only the attachment id; the nanoTime suffix keeps temp ids
        // distinct when one test sends twice, as the video test does.
        lisi.call(IcolleagueProtocol.MSG.Say_Request, IcolleagueProtocol.Request.newBuilder().setSay(IcolleagueProtocol.SayRequest
                .newBuilder().setChatId("c900001").setAttachmentId(f.id).setTempId("peer" + System.nanoTime())));
        return f.id;
    }

    /** Taps the message with the attachment in the chat and returns the viewer it opens. */
    private ScanVideoImageActivity tap(String attachId) throws Exception {
        ListView msgs = chat.findViewById(R.id.msg_listView);
        // The peer's message arrives asynchronously, so this polls for up to 30 before the row is
        // looked up again for use.
        TestSupport.waitUntil(() -> row(msgs, attachId) >= 0, 30);
        int row = row(msgs, attachId);
        // The row view is built from the adapter itself, and the click goes to its content_layout,
        // the part the viewer is expected to open from.
        msgs.getAdapter().getView(row, null, msgs).findViewById(R.id.content_layout).performClick();
        // MsgSession.started yields the intent the click started; the viewer is then launched from
        // it and given 300 to settle its pages.
        ScanVideoImageActivity viewer = TestSupport.start(MsgSession.started(ScanVideoImageActivity.class));
        TestSupport.idle(300);
        return viewer;
    }

    /**
     * Linear scan that returns the first adapter position holding a MessageUiVo with this attach
     * id, or -1; items of any other type are skipped.
     */
    private static int row(ListView msgs, String attachId) {
        for (int i = 0; i < msgs.getAdapter().getCount(); i++) {
            Object item = msgs.getAdapter().getItem(i);
            if (item instanceof MessageUiVo && attachId.equals(((MessageUiVo) item).getAttachId())) {
                return i;
            }
        }
        return -1;
    }

    /** The page the viewer shows, after checking the indicator names it. */
    private static View shownPage(ScanVideoImageActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        int shown = pager.getCurrentItem();
        // The indicator is one-based: with the current item 0 of two pages it must read "1/2".
        assertEquals((shown + 1) + "/" + pager.getAdapter().getCount(), ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        // The shown page is the attached fragment whose "index" argument equals the pager's
        // current item; if none matches, the helper fails the test.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == shown) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + shown);
    }

    /** Opens the viewer on a new picture of 李四's, once the picture is downloaded, and presses on it. */
    private ScanVideoImageActivity pressPicture(String attachId) throws Exception {
        ScanVideoImageActivity viewer = tap(attachId);
        // The same URL, with the "org" argument, serves as the disk-cache key for the full-size
        // picture.
        String url = ConfigUtil.getInst().getDownloadUrl(attachId, "org");
        // The long press is meant for a picture that is already shown, so it waits until the
        // download has reached the disk cache.
        TestSupport.waitUntil(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null, 30);
        View page = shownPage(viewer);
        // A visible imageLayout shows the page is a picture page and not a video page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageLayout).getVisibility());
        StartScreens.longPress(page.findViewById(R.id.photo_view));
        return viewer;
    }

    @Test
    public void pictureOpensInTheViewerAndIsSaved() throws Exception {
        String id = lisiSends("钢卷.png", IcolleagueProtocol.AttachmmentType.IMAGE);
        ScanVideoImageActivity viewer = pressPicture(id);
        // Chooses the save item from the dialog the long press opened.
        StartScreens.tapInDialog(viewer.getString(R.string.base_menu_save_image));
        // The expected toast is the save-path string filled in with "icolleague2" and "images".
        String saved = viewer.getString(R.string.base_toast_image_save_path, "icolleague2", "images");
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30);
        // The saved file is named by the MD5 of the download URL with ".png" added, inside the
        // app's image directory.
        File file = new File(FilePathUtil.getInstance().getImagePath() + MD5Util.MD5(ConfigUtil.getInst().getDownloadUrl(id, "org")) + ".png");
        assertTrue(file.isFile() && file.length() > 0);
    }

    @Test
    public void pictureForwardedFromTheViewerReachesTheColleague() throws Exception {
        String id = lisiSends("样品.png", IcolleagueProtocol.AttachmmentType.IMAGE);
        ScanVideoImageActivity viewer = pressPicture(id);
        // Choosing forward starts ContactTargetActivity; its intent is kept so its result can be
        // returned to the viewer as the answer to that same start.
        StartScreens.tapInDialog(viewer.getString(R.string.base_menu_bottom_forword));
        Intent toTarget = MsgSession.started(ContactTargetActivity.class);
        ContactTargetActivity target = TestSupport.start(toTarget);
        ListView people = target.findViewById(com.velnevik.icolleague2.R.id.mycontacts_lv);
        // The contact list fills asynchronously, so it waits for the row named for the peer before
        // clicking it.
        TestSupport.waitUntil(() -> MsgUi.rowOf(people, "李四") >= 0, 30);
        MsgUi.click(people, MsgUi.rowOf(people, "李四"));
        // The picked contact is passed back to the viewer by hand, with the target's result code
        // and result intent.
        shadowOf(viewer).receiveResult(toTarget, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());

        // The forward must reach the peer as a private message from user 10001 that carries the
        // same attach id, so the attachment is sent again without a new upload.
        TestSupport.waitUntil(() -> lisi.received.stream().anyMatch(r -> "10001".equals(r.getUserId())
                && r.getChatType() == IcolleagueProtocol.ChatType.Private && id.equals(r.getAttachment().getAttachId())), 30);
        TestSupport.waitUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 10);
    }

    @Test
    public void groupPictureOpensInThePhotoViewerAndIsSaved() throws Exception {
        // Drained first so the started-activity lookups below see only the screens this test
        // opens.
        StartScreens.drainStarted();
        chat.findViewById(R.id.header_bar_btn_more).performClick();
        GroupChatInfoActivity info = TestSupport.start(MsgSession.started(GroupChatInfoActivity.class));
        info.findViewById(R.id.group_head_img).performClick();
        // Built through an ActivityController so the activity can be paused, stopped and destroyed
        // at the end.
        org.robolectric.android.controller.ActivityController<ScanPhotoActivity> shown =
                org.robolectric.Robolectric.buildActivity(ScanPhotoActivity.class, MsgSession.started(ScanPhotoActivity.class)).setup();
        ScanPhotoActivity viewer = shown.get();
        // The group head picture is cached under its download URL with "&type=org" appended.
        String url = ConfigUtil.getInst().getDownloadChatHeadUrl("c900001") + "&type=org";
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // the photo view answers a long press once the picture is on it
        android.widget.ImageView photo = pager.getChildAt(0).findViewById(R.id.photo_view);
        TestSupport.waitUntil(() -> photo.getDrawable() != null
                && DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null, 30);
        StartScreens.longPress(photo);
        // The group head picture offers save but no forward: findText returns null for the forward
        // label in the dialog.
        assertEquals(null, StartScreens.findText(StartScreens.dialog().getWindow().getDecorView(), viewer.getString(R.string.base_menu_bottom_forword)));
        StartScreens.tapInDialog(viewer.getString(R.string.base_menu_save_image));
        String saved = viewer.getString(R.string.base_toast_image_save_path, "icolleague2", "images");
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30);
        // Unlike a chat picture, the group head is saved under the chat id, c900001.png, not under
        // an MD5 name.
        assertTrue(new File(FilePathUtil.getInstance().getImagePath() + "c900001.png").isFile());
        shown.pause().stop().destroy(); // the user leaves the viewer: it no longer listens to the IM replies
    }

    @Test
    public void videoOpensInTheViewerAtTheVideo() throws Exception {
        // A picture is sent before the video, so the viewer has an earlier item; the layout checks
        // show it opens at the video and not at that picture.
        lisiSends("现场.png", IcolleagueProtocol.AttachmmentType.IMAGE);
        String video = lisiSends("装车.mp4", IcolleagueProtocol.AttachmmentType.VIDEO);
        View page = shownPage(tap(video));
        // On a video page vedioLayout is shown and imageLayout is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vedioLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imageLayout).getVisibility());
    }
}
