/*
 * Tests the picture screens against the stub server. LookPicActivity is launched from a
 * BaseReadTxtActivity with three contact head photos, paged through its ViewPager, and asked to
 * save the picture on screen. BaseBigImageActivity shows a contact's head photo and saves it. For
 * the logged-in user's own photo it runs the pick, crop and upload chain, with each started
 * intent's result handed back by hand. Image loading and saving finish off the test thread, so
 * every check after them polls with TestSupport.waitUntil rather than asserting at once.
 */
package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The image gallery (as the web pages open it): paging through the server's pictures and saving one; the head photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class LookPicActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        StartScreens.topTask(app.getPackageName());
    }

    /** The app screen the gallery is opened from. */
    private Activity screen() {
        // Any started activity can serve as the launching context; this one is given a
        // one-paragraph HTML content extra to show.
        return Robolectric.buildActivity(BaseReadTxtActivity.class, new Intent(app, BaseReadTxtActivity.class)
                .putExtra("content", "<p>图片</p>")).setup().get();
    }

    /**
     * Builds a network head photo for a contact. The thumbnail is the contact head download URL,
     * and the full picture is that URL with "&type=org" appended. For "10001" that gives url =
     * thumUrl + "&type=org". attachId and userId carry the same id, and the saved file is later
     * expected as 10001.png.
     */
    private static BasePhotoBean head(String userId) {
        BasePhotoBean b = new BasePhotoBean();
        b.type = 1;
        b.attachId = userId;
        b.userId = userId;
        b.isNetResource = true;
        b.thumUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
        b.url = b.thumUrl + "&type=org";
        return b;
    }

    @Test
    public void galleryPagesThroughThePicturesAndSavesOne() throws Exception {
        ArrayList<BasePhotoBean> pictures = new ArrayList<>();
        for (String id : new String[]{"10001", "10002", "20001"}) {
            pictures.add(head(id));
        }
        // The list starts at index 0, so the first picture is the one shown.
        LookPicActivity.luanch(screen(), pictures, 0, true);
        Activity gallery = TestSupport.startNext();
        TextView number = gallery.findViewById(R.id.page_num);
        // The counter is one-based position over total: index 0 of 3 shows "1/3", and index 2
        // shows "3/3".
        assertEquals("1/3", number.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        assertEquals("3/3", number.getText().toString());
        // Going back to index 0 makes the long-pressed photo the first picture, whose url the wait
        // below checks.
        pager.setCurrentItem(0);

        // Falls back to the first child if no child's left edge matches the pager's scroll offset.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the page on screen: the pager keeps its neighbours as children too, in no fixed order
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
                break;
            }
        }
        // the photo view answers a long press once the picture is on it
        android.widget.ImageView photo = page.findViewById(R.id.photo_view);
        String url = pictures.get(0).url;
        // Both conditions must hold before the long press: the view has a drawable, and the
        // full-size url (not the thumbnail) is in ImageLoader's disk cache.
        TestSupport.waitUntil(() -> photo.getDrawable() != null
                && DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null, 30);
        StartScreens.longPress(photo);
        StartScreens.tapInDialog(gallery.getString(R.string.base_menu_save_image));

        // The expected toast is the save-path message formatted with "DCIM" and "Camera", matching
        // the camera folder the file is checked in.
        String saved = gallery.getString(R.string.base_toast_image_save_path, "DCIM", "Camera");
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30);
        // getCameraPath() is joined straight to the file name, so the path it returns must end
        // with a separator.
        File file = new File(FilePathUtil.getInstance().getCameraPath() + "10001.png");
        assertTrue(file.isFile() && file.length() > 0);
    }

    @Test
    public void headPhotoViewerSavesTheContactsPhoto() throws Exception {
        BasePhotoBean photo = new BasePhotoBean();
        photo.type = 1;
        photo.attachId = "10002";
        photo.userId = "10002";
        photo.isNetResource = true;
        // The photo has no thumUrl or url set, so the test derives the URL it waits for itself:
        // the contact head URL plus "&type=org".
        BaseBigImageActivity.luanch(screen(), photo);
        Activity viewer = TestSupport.startNext();
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl("10002") + "&type=org";
        TestSupport.waitUntil(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null, 30);

        // The header bar's "more" button opens the menu that holds the save item.
        viewer.findViewById(R.id.header_bar_tv_more).performClick();
        StartScreens.tapInDialog(viewer.getString(R.string.base_menu_save_image));
        // The viewer saves into the app's images folder, formatted with "icolleague2" and
        // "images", not the camera folder the gallery uses.
        String saved = viewer.getString(R.string.base_toast_image_save_path, "icolleague2", "images");
        TestSupport.waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 30);
        assertTrue(new File(FilePathUtil.getInstance().getImagePath() + "10002.png").isFile());
    }

    @Test
    public void ownHeadPhotoIsPickedCroppedAndUploaded() throws Exception {
        // The login comes first; with user 10001 logged in, the viewer's menu is expected to offer
        // the camera-image item tapped below.
        StartScreens.loggedIn("buyer01", "Buyer@123");
        BasePhotoBean photo = new BasePhotoBean();
        photo.type = 1;
        photo.attachId = "10001";
        photo.userId = "10001";
        photo.isNetResource = true;
        BaseBigImageActivity.luanch(screen(), photo);
        Activity viewer = TestSupport.startNext();
        viewer.findViewById(R.id.header_bar_tv_more).performClick();
        StartScreens.tapInDialog(viewer.getString(R.string.base_label_camera_image2));

        // The picker returns a photo of the device's gallery.
        Intent pick = StartScreens.nextStarted();
        // The picker is identified by class name only; no instance of it is started, and its
        // result is supplied further down.
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        File picture = new File(FilePathUtil.getInstance().getImageTempPath(), "gallery.png");
        // A real 200×120 PNG is written so that the crop screen has a decodable image at the
        // returned path.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Thread.sleep(400); // the user takes a moment to pick (the screen ignores starts within 300 ms)
        // The result uses the "select_result" key with a one-path list, the same extra key the
        // gallery pick in WebActivityTest returns.
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));

        Intent crop = StartScreens.nextStarted();
        // The crop intent the viewer started builds ClipImageActivity. Tapping its header "more"
        // button must finish it with a result.
        Activity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.header_bar_tv_more).performClick();
        assertTrue(clip.isFinishing());
        // The pause keeps this second hand-back outside the 300 ms window as well.
        Thread.sleep(400);
        // The clip screen's own result code and intent are passed to the viewer unchanged, which
        // is what the system would deliver.
        shadowOf(viewer).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        String done = viewer.getString(R.string.base_toast_modify_success);
        TestSupport.waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 30);
        // The stub server's Store holding a head picture for 10001 shows the upload reached the
        // backend, not just the success toast.
        assertNotNull("the backend keeps the new head photo", Store.get().headPics.get("10001"));
    }
}
