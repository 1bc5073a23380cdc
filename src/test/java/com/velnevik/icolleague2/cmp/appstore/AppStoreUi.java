package com.velnevik.icolleague2.cmp.appstore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Small helpers of the app-store tests: the texts a view shows and the list row that shows a text. */
public final class AppStoreUi {

    private AppStoreUi() {
    }

    /** The texts of every visible TextView (buttons included) under the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The position of the first row of the list whose views show the text, or -1. */
    public static int rowOf(AdapterView<? extends ListAdapter> list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Logs in and lets the login's own answers finish: the login callback reopens the store's tables (initDatabase)
     * after the login flag is set.
     */
    public static void login(String user, String password) throws Exception {
        com.velnevik.icolleague2.TestSupport.login(user, password);
        okhttp3.Dispatcher calls = com.velnevik.icolleague2.utils.ICHttpClient.getInstance().getClient().dispatcher();
        com.velnevik.icolleague2.TestSupport.waitUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0, 30);
    }

    /**
     * A device keeps one storage folder; Robolectric gives each test its own, while the app's download folder
     * and FileProvider's roots are fixed by the first test of the process (and the download manager keeps that test's
     * tasks): point them at this test's folders, as a new process would.
     */
    public static void currentStorage() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager.class, "instance", null);
        com.velnevik.icolleague2.utils.FileUtil.DIRPATH_FILE =
                android.os.Environment.getExternalStorageDirectory().getPath() + "/icolleague2_download/";
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** A freshly bound view of the row at the position, as the list shows it. */
    public static View row(AdapterView<? extends ListAdapter> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
