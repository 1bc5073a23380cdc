package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Small helpers of the business-screen tests: the main screen's tabs, list rows and dialogs. */
public final class BusiUi {

    private BusiUi() {
    }

    /** Logs in and opens the main screen by the app's MAIN_ACTION. */
    public static MainActivity main(String user, String password) throws Exception {
        TestSupport.login(user, password);
        return TestSupport.start(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".action.MAIN_ACTION"));
    }

    /** The settings screen, opened from the main screen's mine tab. */
    public static com.velnevik.icolleague2.common.activity.MineSettingActivity settings(MainActivity main) throws Exception {
        clickTab(main, 3);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        fragment(main, com.velnevik.icolleague2.fragment.XhbMineFragment.class).getView().findViewById(R.id.mine_view_settings).performClick();
        return TestSupport.startNext();
    }

    /** Taps the tab at this position of the main screen's tab strip. */
    public static void clickTab(Activity main, int index) {
        ViewGroup strip = main.findViewById(R.id.sliding_tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
    }

    /** The main screen's fragment of this class. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The list inside a pull-to-refresh list view. */
    public static ListView list(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** Data rows of a list (header rows left out). */
    public static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view of a data row, built by the list's adapter as the list would. */
    public static View row(ListView lv, int index) {
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps a data row of the list. */
    public static void clickRow(ListView lv, int index) {
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(row(lv, index), pos, lv.getAdapter().getItemId(pos));
    }

    /** Every text shown under the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits like TestSupport.waitUntil and, on time-out, tells what the screen shows. */
    public static void waitFor(java.util.function.BooleanSupplier condition, int seconds, View screen) {
        try {
            TestSupport.waitUntil(condition, seconds);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + "; screen: " + texts(screen.getRootView()), e);
        }
    }

    /** The dialog shown last, still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return d;
    }
}
