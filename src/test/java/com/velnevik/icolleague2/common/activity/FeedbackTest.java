/*
 * Goes from settings to the feedback screen, types an opinion, writes a picture into external
 * storage and feeds that path back through the picker's result. After submitting, it checks that
 * the Store received the feedback text with exactly one attached file whose bytes match those
 * written.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;

/** Settings: feedback goes up to the server with the picture the user picked. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void feedbackGoesUpWithThePickedPicture() throws Exception {
        MineSettingActivity settings = BusiUi.settings(BusiUi.main("buyer01", "Buyer@123"));
        settings.findViewById(R.id.mine_setting_feedback).performClick();
        MineFeedbackActivity feedback = TestSupport.startNext();
        ((TextView) feedback.findViewById(R.id.opinion_et)).setText("出价记录里希望显示买家简称");
        // The picture is written under DCIM in the external storage root, the path the picker
        // result later returns.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/bid-screen.png");
        picture.getParentFile().mkdirs();
        // The stored upload is compared byte for byte with these bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(picture.toPath(), png);

        GridView grid = feedback.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the "add" cell
        View sheet = BusiUi.dialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // Finds the album option by its string resource, so the check does not depend on the
        // label's wording.
        sheet.findViewsWithText(found, feedback.getString(R.string.base_label_media_libary), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The album option must launch the multi-image selector activity.
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        // the picker hands back the picture the user chose
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // After one picture is picked, the grid holds two cells: the picture and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        feedback.findViewById(R.id.submit_feedback_tv).performClick();
        // The upload is asynchronous; the test waits until the feedback text shows up in the
        // Store.
        BusiUi.waitFor(() -> Store.get().feedbacks.toString().contains("出价记录里希望显示买家简称"), 20, grid);
        // The newest entry is the last one in the Store's feedback list.
        JsonObject sent = Store.get().feedbacks.get(Store.get().feedbacks.size() - 1);
        assertEquals(1, sent.getAsJsonArray("files").size());
        // Each file id in the feedback refers to an upload in the Store's file map, whose bytes
        // must match the picture written earlier.
        assertTrue(Arrays.equals(png, Store.get().files.get(sent.getAsJsonArray("files").get(0).getAsString()).bytes));
        TestSupport.waitUntil(feedback::isFinishing, 10);
    }
}
