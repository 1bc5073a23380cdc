/*
 * Opens the notice filter with a start and an end date, then picks days through the picker dialog.
 * Each pick is checked on the field, on a refusal toast, and on the result Intent. Only the day
 * wheel is turned, so month and year stay at December 2020, taken from the dates passed in.
 */
package com.velnevik.icolleague2.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.common.activity.BusinessNoticeSxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notice filter's date fields open the date picker; a picked day lands in the field, a wrong order is refused. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeSelectTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
    }

    /**
     * Sets the day wheel of the newest dialog and submits it. Month and year stay as the picker
     * opened them.
     */
    private static void pickDay(int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(day);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void pickedDatesFillTheFilterInOrder() throws Exception {
        // as BusinessNoticeActivity opens its filter
        Intent intent = new Intent(app, BusinessNoticeSxActivity.class)
                .putExtra("rqStart1", "2020-12-01").putExtra("rqEnd1", "2020-12-20");
        Activity filter = TestSupport.start(intent);
        TextView start = filter.findViewById(R.id.business_notice_activity_rqstart_tv);
        TextView end = filter.findViewById(R.id.business_notice_activity_rqend_tv);

        // Day 10 lies after the 1st, so the end field takes 2020-12-10.
        filter.findViewById(R.id.business_notice_activity_rqend).performClick();
        pickDay(10);
        assertEquals("2020-12-10", end.getText().toString());

        filter.findViewById(R.id.business_notice_activity_rqstart).performClick();
        // The 25th would put the start after the end on the 10th, so a toast refuses it and the
        // start keeps 2020-12-01.
        pickDay(25);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("2020-12-01", start.getText().toString());

        // Confirming returns both dates under the same extra keys the screen was opened with,
        // including the refused start left at its old value.
        filter.findViewById(R.id.business_notice_activity_sure).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("2020-12-01", result.getStringExtra("rqStart1"));
        assertEquals("2020-12-10", result.getStringExtra("rqEnd1"));
    }
}
