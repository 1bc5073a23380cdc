/*
 * Opens three attachment lists through the app's normal screens: the seller agreement reached from
 * a notice's join button, a trade preview's file list, and the download centre opened from
 * settings. Each list goes through downloadAndOpen. That helper taps the first row, takes the view
 * intent the app starts, and checks the file written to external storage against the path the stub
 * server served. Setup registers the extension-to-MIME mappings that the helper's type checks
 * depend on. The test then stops the stub servers to check the failure path, so that step has to
 * stay last.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServers;

/** Attachments (seller agreement, trade preview, download centre) come from the server and open in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {

    /**
     * Application from TestSupport.setUp, passed to shadowOf so activities started from any screen
     * can be read from one queue.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // the file types a device knows
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xls", "application/vnd.ms-excel");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
    }

    /** Taps the list's row with this text and checks the viewer intent the app starts on the downloaded file. */
    private void downloadAndOpen(ListView lv, String row, String file, String mime, String served) throws Exception {
        // Only row 0 is ever clicked, so this waits until the list has loaded and its first row
        // shows the expected attachment name.
        BusiUi.waitFor(() -> BusiUi.rows(lv) > 0 && BusiUi.texts(BusiUi.row(lv, 0)).contains(row), 20, lv);
        // Drops intents queued by earlier screens, so the intent read below is the one this click
        // started.
        shadowOf(app).clearNextStartedActivities();
        BusiUi.clickRow(lv, 0);
        BusiUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20, lv);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file must be handed out through the app's FileProvider, whose authority is the
        // package name followed by ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", view.getData().getAuthority());
        // The saved file name can differ from the row label: the download centre row shows the
        // name without the ".zip" that the file receives.
        assertEquals(file, view.getData().getLastPathSegment());
        assertEquals(mime, view.getType());
        // The file lies directly under the external storage root, and its text must be the fixed
        // prefix followed by the path the stub served, which ties the saved file to the requested
        // URL.
        byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), file).toPath());
        assertEquals("stand-in document " + served, new String(bytes, StandardCharsets.UTF_8));
    }

    // one test: FileProvider keeps the storage root of the first test of a JVM, and Robolectric gives each test another
    @Test
    public void attachmentsOfTheAgreementThePreviewAndTheDownloadCentreOpen() throws Exception {
        // Logs in first, because the notice, the agreement list and the settings screen below are
        // all opened in this buyer's session.
        TestSupport.login("buyer02", "Buyer@456");
        MonopolyInfoActivity info = TestSupport.start(new Intent(app, MonopolyInfoActivity.class).putExtra("ggid", "100004"));
        BusiUi.waitFor(() -> ((android.widget.TextView) info.findViewById(R.id.monopoly_info_pm)).getText().length() > 0, 20,
                info.findViewById(R.id.monopoly_info_pm));
        // Gives the notice screen 500 ms of idle time to finish its posted work before its join
        // button is tapped.
        TestSupport.idle(500);
        shadowOf(app).clearNextStartedActivities();
        info.findViewById(R.id.monopoly_info_joinJp).performClick();
        // startNext builds the activity that the join click queued.
        MjxyActivity agreement = TestSupport.startNext();
        downloadAndOpen(agreement.findViewById(R.id.listView), "卖家协议补充条款.pdf", "卖家协议补充条款.pdf", "application/pdf",
                "www.trade-portal.example/ywsj/upload/agreement/a200004.pdf");

        BusinessInfoActivity detail = TestSupport.start(new Intent(app, BusinessInfoActivity.class).putExtra("ggid", "500001"));
        downloadAndOpen(detail.findViewById(R.id.file_listView), "热轧资源清单.xls", "热轧资源清单.xls", "application/vnd.ms-excel",
                "www.trade-portal.example/ywsj/upload/preview/500001-list.xls");

        // The main screen is started by its custom action string rather than by class.
        MainActivity main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        MineSettingActivity settings = BusiUi.settings(main);
        settings.findViewById(R.id.mine_setting_downcenter).performClick();
        MineDownCenterActivity centre = TestSupport.startNext();
        downloadAndOpen(centre.findViewById(R.id.downcenter_listView), "《会员入市申请表》", "《会员入市申请表》.zip", "application/zip",
                "www.exchange-docs.example/webdocs/download/help/userApplytaBulation.zip");

        // with the server out of reach a download fails: the progress dialog closes and the failure is told
        StubServers.stop();
        // Taps the third row of the download centre; with the stub servers stopped, its download
        // request cannot succeed.
        BusiUi.clickRow(centre.findViewById(R.id.downcenter_listView), 2);
        // String.valueOf turns a missing toast into the text "null", so startsWith does not throw
        // while the wait polls before any toast appears.
        BusiUi.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载异常"), 20, centre.getWindow().getDecorView());
        // The progress dialog shown for the download must be dismissed on failure as well as on
        // success.
        assertFalse("the progress dialog still shows", ShadowDialog.getLatestDialog().isShowing());
    }
}
