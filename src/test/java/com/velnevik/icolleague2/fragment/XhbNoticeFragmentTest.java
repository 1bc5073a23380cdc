/*
 * Logs in, opens the notices tab (tab index 1), and checks that the reminded sessions appear under
 * day headers and that tapping a session row opens the notice detail screen.
 */
package com.velnevik.icolleague2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.common.activity.MonopolyInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XhbNoticeFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void remindersTabGroupsTheRemindedSessionsByDay() throws Exception {
        MainActivity main = BusiUi.main("buyer01", "Buyer@123");
        BusiUi.clickTab(main, 1);
        View tab = BusiUi.fragment(main, XhbNoticeFragment.class).getView();
        ViewGroup rows = tab.findViewById(R.id.xhb_notice_jjtx_listview);
        // Waits until session 200005 is listed, then expects 200004 in the same list.
        TestSupport.waitUntil(() -> String.join("|", BusiUi.texts(rows)).contains("场次编号：200005"), 20);
        String all = String.join("|", BusiUi.texts(rows));
        assertTrue(all, all.contains("场次编号：200004"));
        // one day header before each day's rows, the header being the date part of kssjstr
        TestSupport.waitUntil(() -> rows.getChildAt(0).findViewById(R.id.home_listitem_title) != null, 1);
        // Header format: four-digit year, then two-digit month and day.
        assertTrue(all, ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.home_listitem_title))
                .getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日"));

        shadowOf(app).clearNextStartedActivities();
        // Child 1 is the first session row under the header.
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MonopolyInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
