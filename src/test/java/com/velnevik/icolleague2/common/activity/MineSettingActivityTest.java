/*
 * Exercises the settings screen's links: the about page, the trading-rules web page, the download
 * centre and the version check when nothing newer is offered. A separate test sends feedback to
 * the stub server. Screens opened from settings are taken with TestSupport.startNext after earlier
 * starts are cleared. Each later click is preceded by an idle pause.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void settingsOpenAboutRulesAndTheDownloadCentre() throws Exception {
        MineSettingActivity settings = TestSupport.start(new Intent(app, MineSettingActivity.class));
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.mine_setting_aboutme).performClick();
        MineAboutActivity about = TestSupport.startNext();
        assertTrue(((TextView) about.findViewById(R.id.content_tv)).getText().toString().contains("北辰材料科技集团"));

        TestSupport.idle(400); // the app drops a second start within 300 ms
        settings.findViewById(R.id.mine_setting_pingtaijiaoyiguize).performClick();
        MyWebviewActivity rules = TestSupport.startNext();
        assertEquals("平台交易规则", ((TextView) rules.findViewById(R.id.header_bar_tv_title)).getText().toString());
        // The rules arrive as inline data, so the check reads the last loadDataWithBaseURL call
        // recorded on the WebView's shadow.
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("竞价交易"));

        TestSupport.idle(400);
        settings.findViewById(R.id.mine_setting_downcenter).performClick();
        MineDownCenterActivity downloads = TestSupport.startNext();
        ListView lv = downloads.findViewById(R.id.downcenter_listView);
        // The download centre's adapter must hold 14 entries.
        assertEquals(14, lv.getAdapter().getCount());

        // the installed 1.0 is as new as the server's 1.0.0
        settings.findViewById(R.id.mine_setting_checkupdate).performClick();
        // The up-to-date message appears in a dialog after a server round trip, so the latest
        // dialog is polled until it shows that text.
        TestSupport.waitUntil(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && BusiUi.texts(d.getWindow().getDecorView()).contains("已是最新版本");
        }, 20);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Feedback is sent as a logged-in buyer, whereas the settings test above runs without
        // logging in.
        TestSupport.login("buyer01", "Buyer@123");
        MineFeedbackActivity feedback = TestSupport.start(new Intent(app, MineFeedbackActivity.class));
        ((TextView) feedback.findViewById(R.id.opinion_et)).setText("大厅列表希望能按结束时间排序");
        feedback.findViewById(R.id.submit_feedback_tv).performClick();
        // Succeeds once the Store's feedback list holds the text typed above.
        BusiUi.waitFor(() -> Store.get().feedbacks.toString().contains("大厅列表希望能按结束时间排序"), 20,
                feedback.getWindow().getDecorView());
    }
}
