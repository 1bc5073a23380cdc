/*
 * Opens the trade-preview list from the home tab and narrows it through the filter screen. It then
 * checks the narrowed list and the rule that the end date may not precede the start. The list
 * opens the filter for a result. The test starts that intent itself and hands the filter's result
 * intent back with receiveResult, after which the list must drop to one row.
 */
package com.velnevik.icolleague2.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.BusiUi;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.fragment.XhbHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The trade-preview filter (regions and viewing dates) narrows the preview list the server sends. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFilterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    @Test
    public void regionAndDatesLeaveOnlyTheMatchingPreviews() throws Exception {
        // MainActivity is reached through its custom MAIN_ACTION intent, which is built from the
        // package name.
        MainActivity main = TestSupport.start(new Intent(app.getPackageName() + ".action.MAIN_ACTION"));
        shadowOf(app).clearNextStartedActivities();
        BusiUi.fragment(main, XhbHomeFragment.class).getView().findViewById(R.id.monopoly_menu_bunise_btn).performClick();
        BusinessNoticeActivity previews = TestSupport.startNext();
        ListView lv = BusiUi.list(previews.getWindow().getDecorView(), R.id.monopoly_view_listview);
        BusiUi.waitFor(() -> BusiUi.rows(lv) == 2, 20, lv); // the seed's two previews: 华东 (05) and 华南 (04)

        previews.findViewById(R.id.header_bar_tv_more).performClick();
        // The filter is opened with startActivityForResult, so its intent is taken from the list
        // activity's shadow rather than from the application's.
        Intent toFilter = shadowOf(previews).getNextStartedActivityForResult().intent;
        BusinessNoticeSxActivity filter = TestSupport.start(toFilter);
        ((ViewGroup) filter.findViewById(R.id.labels)).getChildAt(1).performClick(); // 华南区域
        // viewing from today to a week ahead, picked on the date wheels
        filter.findViewById(R.id.business_notice_activity_rqend).performClick();
        Dialog picker = BusiUi.dialog();
        // The end date is seven days from today on the device clock, so the wheel values differ
        // with the day the test runs.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, 7);
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(week.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(week.get(Calendar.MONTH) + 1);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(week.get(Calendar.DAY_OF_MONTH));
        // Confirming the wheels writes the chosen end date back into the filter screen.
        picker.findViewById(R.id.btnSubmit).performClick();
        filter.findViewById(R.id.business_notice_activity_sure).performClick();
        // Confirming the filter finishes it; its result intent is then delivered to the list by
        // hand.
        assertTrue(filter.isFinishing());
        shadowOf(previews).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // The second region label together with the date range leaves a single row, whose text is
        // then checked.
        BusiUi.waitFor(() -> BusiUi.rows(lv) == 1, 20, lv);
        String row = String.join("|", BusiUi.texts(BusiUi.row(lv, 0)));
        assertTrue(row, row.contains("冷轧资源交易预告"));

        // the end date may not come before the start
        previews.findViewById(R.id.header_bar_tv_more).performClick();
        // A fresh filter screen is started from the second request recorded on the list.
        BusinessNoticeSxActivity again = TestSupport.start(shadowOf(previews).getNextStartedActivityForResult().intent);
        again.findViewById(R.id.business_notice_activity_rqend).performClick();
        Dialog wheels = BusiUi.dialog();
        ((NumberPicker) wheels.findViewById(R.id.year)).setValue(week.get(Calendar.YEAR) - 1);
        // Only the year wheel was moved, back by one, which puts the end date before the start;
        // the picker refuses it with a toast.
        wheels.findViewById(R.id.btnSubmit).performClick();
        assertEquals("结束时间不能小于开始时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
