/*
 * Checks the settings update flow when the stub server offers a newer version. The settings label
 * announces the version, and confirming the offer dialog downloads the package to external
 * storage. The app then starts the system installer through its file provider. A second check
 * points the server at a missing file and verifies that no install start follows, so the file from
 * the first download is not installed again.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

/** Settings: the update check downloads the server's newer version and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The seed's appVersion entry is edited in place, making the server offer 9.9.0 for this
        // test.
        JsonObject version = Store.get().seed.getAsJsonObject("appVersion");
        version.addProperty("appVersion", "9.9.0"); // the server now offers a newer version
        MineSettingActivity settings = BusiUi.settings(BusiUi.main("buyer01", "Buyer@123"));
        TextView label = settings.findViewById(R.id.mine_setting_checkupdate_version);
        // The label is filled by a check made when settings opens, before any click.
        BusiUi.waitFor(() -> label.getText().toString().equals("发现新版本：9.9.0"), 20, label);

        settings.findViewById(R.id.mine_setting_checkupdate).performClick();
        TestSupport.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Waits for the offer dialog, recognised by its confirm button and by content naming
            // 9.9.0.
            return d != null && d.isShowing() && d.findViewById(R.id.dialogSure) != null
                    && "发现新版本 9.9.0".equals(((TextView) d.findViewById(R.id.dialogContent)).getText().toString());
        }, 20);
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSure).performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI whose authority is the package name plus
        // .fileprovider.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The download is written to a fixed path under external storage; its bytes must match
        // what the server served for the seeded url.
        File apk = new File(Environment.getExternalStorageDirectory(), "icolleague2_download/icolleague_new_version.apk");
        assertEquals("stand-in document www.server.example:8080/webdocs/apps/icolleague2.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        TestSupport.idle(1500); // the offers of the earlier checks are shown
        version.addProperty("url", "http://www.server.example:8080/missing/icolleague2.apk"); // the server has no file there
        // The dialog shown before this click is kept, so that the wait below can tell the new
        // offer apart from it.
        Dialog earlier = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.mine_setting_checkupdate).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().findViewById(R.id.dialogSure) != null, 20);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSure).performClick();
        // Confirming shows a progress dialog, and its closing marks the end of the failed
        // download.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !progress.isShowing(), 20);
        // No start may be recorded at all after the failed download.
        assertNull("the earlier download is not installed again", shadowOf(app).peekNextStartedActivity());
    }
}
