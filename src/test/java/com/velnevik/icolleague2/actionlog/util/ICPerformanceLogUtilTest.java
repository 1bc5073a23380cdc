/*
 * Checks that page-load timings added through ICPerformanceLogUtil are sent to the backend on the
 * next app start. Each test logs in, records timings, starts the app again with
 * StartScreens.launch, and polls the stub server's log store. It looks for an entry whose data
 * holds the same function code, start time and end time. The second test hides the network while
 * it adds a full batch of UPLOADNUM entries.
 */
package com.velnevik.icolleague2.actionlog.util;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.main.StartScreens;
import com.velnevik.icolleague2.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Page load timings the web screens record are uploaded to the backend when the app starts next. */
@RunWith(RobolectricTestRunner.class)
public class ICPerformanceLogUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        StartScreens.topTask(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void recordedPageTimingsAreUploadedOnTheNextStart() throws Exception {
        StartScreens.loggedIn("buyer01", "Buyer@123");
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        // As a web page of the app records its load time when it has finished loading.
        ICPerformanceLogUtil.getInstance().addFuntionLog("perfTestPage", 1000L, 1800L);
        StartScreens.launch();
        // Polls for up to 30 seconds while the main looper runs, since the upload happens
        // asynchronously after the launch.
        TestSupport.waitUntil(() -> uploaded("perfTestPage", "1000", "1800"), 30);
    }

    @Test
    public void timingsThatFillTheBatchOfflineAreUploadedOnTheNextStart() throws Exception {
        StartScreens.loggedIn("buyer01", "Buyer@123");
        CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Keeps the current network info so connectivity can be restored before the launch.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline while the batch fills.
        shadowOf(net).setActiveNetworkInfo(null);
        for (int i = 0; i < ICPerformanceLogUtil.UPLOADNUM; i++) { // the last one fills the batch and tries to upload
            ICPerformanceLogUtil.getInstance().addFuntionLog("offlinePage", 2000L + i, 2500L);
        }
        // Connectivity is restored before the launch, so only that start can deliver the entries.
        shadowOf(net).setActiveNetworkInfo(online);
        StartScreens.launch();
        // Only the first entry (i = 0, reqDate 2000) is checked; the others differ only in
        // reqDate.
        TestSupport.waitUntil(() -> uploaded("offlinePage", "2000", "2500"), 30);
    }

    private static boolean uploaded(String code, String start, String end) {
        // Iterates under the list's own monitor, as the stub server's log list is shared with the
        // server side.
        synchronized (Store.get().logs) {
            for (JsonObject log : Store.get().logs) {
                // String.valueOf gives the JSON text of the data element, or "null" when the key
                // is absent, which then matches nothing.
                String data = String.valueOf(log.get("data"));
                // Matches compact Gson output by substring, for example "funcCode":"perfTestPage"
                // with "reqDate":"1000" and "respDate":"1800"; all three must sit in the same
                // entry.
                if (data.contains("\"funcCode\":\"" + code + "\"") && data.contains("\"reqDate\":\"" + start + "\"")
                        && data.contains("\"respDate\":\"" + end + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }
}
