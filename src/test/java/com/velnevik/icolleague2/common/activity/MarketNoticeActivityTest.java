/*
 * Loads the market notice list from the stub, taps the first notice, and checks that the web
 * viewer shows the notice's title and loads its body as HTML data.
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

@RunWith(RobolectricTestRunner.class)
public class MarketNoticeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void marketNoticeOpensInTheWebViewer() throws Exception {
        MarketNoticeActivity market = TestSupport.start(new Intent(app, MarketNoticeActivity.class));
        ListView lv = BusiUi.list(market.getWindow().getDecorView(), R.id.monopoly_view_listview);
        // The stub returns exactly two market notices, and the test waits for both rows.
        BusiUi.waitFor(() -> BusiUi.rows(lv) == 2, 20, lv);
        assertTrue(BusiUi.texts(BusiUi.row(lv, 0)).contains("关于调整竞价交易时间的公告"));
        shadowOf(app).clearNextStartedActivities();
        BusiUi.clickRow(lv, 0);
        // The viewer is not started at once after the click, so the test polls for a queued intent
        // before building it.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        MyWebviewActivity web = TestSupport.startNext();
        assertEquals("关于调整竞价交易时间的公告", ((TextView) web.findViewById(R.id.my_webview_title)).getText().toString());
        WebView page = web.findViewById(R.id.webview);
        // The body is loaded with loadDataWithBaseURL, so the shadow's last loaded data must
        // contain the notice text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("竞价交易时间调整为9:00-17:00"));
    }
}
