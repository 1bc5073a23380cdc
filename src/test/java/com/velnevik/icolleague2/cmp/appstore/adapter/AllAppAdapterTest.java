/*
 * Checks the apk row of the full catalogue, its button's label and the tap on a failed download.
 * The test sets the status code of the row's DownloadTask directly and then binds the row afresh.
 * setUp logs in, points storage at this test's folders and opens AllAppActivity until the 钢材计算器
 * row is loaded, keeping its position in apk for every helper.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.row;
import static com.velnevik.icolleague2.cmp.appstore.AppStoreUi.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apk row of the full catalogue: its button follows the download task's status code. */
@RunWith(RobolectricTestRunner.class)
public class AllAppAdapterTest {

    private ListView list;
    private int apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.currentStorage();
        AllAppActivity all = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), AllAppActivity.class));
        list = all.findViewById(R.id.all_app_listview);
        TestSupport.waitUntil(() -> rowOf(list, "钢材计算器") >= 0, 30);
        apk = rowOf(list, "钢材计算器");
    }

    private DownloadTask task() {
        // The task hangs off the row's AppBean, so a status set on it is what the adapter reads
        // when it binds the row.
        return ((AppBean) list.getAdapter().getItem(apk)).downloadTask;
    }

    /**
     * The status is set first and a new row view is bound after, since a row bound earlier keeps
     * its old label.
     */
    private Button button(int status) {
        task().setDownloadStatus(status);
        return row(list, apk).findViewById(R.id.btnDownload);
    }

    @Test
    public void labelFollowsTheStatusCode() {
        // -2 and 6 both read 下载, -1 and 0 both read 等待中, 2 reads 取消 and 4 reads 重试.
        assertEquals("下载", button(-2).getText().toString());
        assertEquals("等待中", button(-1).getText().toString());
        assertEquals("等待中", button(0).getText().toString());
        assertEquals("取消", button(2).getText().toString());
        assertEquals("重试", button(4).getText().toString());
        assertEquals("下载", button(6).getText().toString());
    }

    @Test
    public void tapRequeuesAFailedDownload() {
        AppStoreDownloadManager manager = AppStoreDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        Button retry = button(4);
        retry.performClick();
        // Tapping 重试 on status 4 must hand the manager this very task object under its id, not a
        // copy.
        assertSame(task(), manager.getTaskById(task().getId()));
        // Status 5 is the finished download, at which point the rebound button reads 安装.
        TestSupport.waitUntil(() -> task().getDownloadStatus() == 5, 30);
        assertEquals("安装", ((Button) row(list, apk).findViewById(R.id.btnDownload)).getText().toString());
    }
}
