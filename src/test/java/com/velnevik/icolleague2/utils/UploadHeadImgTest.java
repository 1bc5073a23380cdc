/*
 * Drives a group head change end to end. It logs in, writes a small PNG into the image temp folder
 * and opens the group info screen for c900001. It then walks the choose dialog and answers first
 * the picker and then the clip screen with that file's path. Finally it waits until the stubserver
 * Store links the group to a stored file with the same bytes. The clip request exists only after
 * the pick is answered, so these steps work only in this order.
 */
package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.message.MsgSession;
import com.velnevik.icolleague2.cmp.message.activity.GroupChatInfoActivity;
import com.velnevik.icolleague2.message.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The group owner picks a new group head on the group info screen; UploadHeadImg sends it to the server. */
@RunWith(RobolectricTestRunner.class)
public class UploadHeadImgTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MsgSession.startAndLogin("buyer01", "Buyer@123");
    }

    @Test
    public void ownerUploadsANewGroupHead() throws Exception {
        // An 8 by 8 blue bitmap is enough; PNG is lossless and ignores the quality 100, so the
        // file holds exactly these pixels.
        File picture = new File(FilePathUtil.getInstance().getImageTempPath(), "group-head-test.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as ChatActivity opens the group's info
        Activity info = TestSupport.start(new Intent(app, GroupChatInfoActivity.class).putExtra("chatId", "c900001"));
        // The head row gets its click listener only some time after start, so a click before this
        // would reach no listener.
        TestSupport.waitUntil(() -> info.findViewById(R.id.group_head_ll).hasOnClickListeners(), 30);

        info.findViewById(R.id.group_head_ll).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dialog_btn_pick).performClick();
        // The pick button starts the image selector for a result; the test takes that request
        // instead of letting a real screen run.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        TestSupport.idle(400); // the user picks (the screen drops a second start within 300 ms)
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // the clip screen hands back the clipped picture's path
        ShadowActivity.IntentForResult clip = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));

        byte[] sent = Files.readAllBytes(picture.toPath());
        // The upload finishes off the test thread, so this polls until headPics holds an id for
        // the group and that stored file's bytes equal the picture.
        TestSupport.waitUntil(() -> {
            String id = Store.get().headPics.get("c900001");
            return id != null && Arrays.equals(sent, Store.get().files.get(id).bytes);
        }, 30);
        // Repeats the condition as an assertion, so a mismatch is reported with both arrays.
        assertArrayEquals(sent, Store.get().files.get(Store.get().headPics.get("c900001")).bytes);
    }
}
