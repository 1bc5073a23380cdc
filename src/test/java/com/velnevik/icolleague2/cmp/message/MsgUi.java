package com.velnevik.icolleague2.cmp.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/** Reading what a screen shows, for the message screens' tests. */
public final class MsgUi {

    private MsgUi() {
    }

    /** Every visible text under the view, joined with "|". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The texts of every row the list's adapter makes, one string per row. */
    public static String rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            sb.append(texts(a.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The position of the first row whose texts contain the text, or -1. */
    public static int rowOf(AdapterView<?> list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The shown view (a TextView) whose text contains the text, or null. */
    public static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text (or the nearest clickable view holding it) as a user would. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown list or grid under the view whose rows show the text, or null. */
    public static AdapterView<?> listShowing(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof AdapterView && rowOf((AdapterView<?>) v, text) >= 0) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> a = listShowing(g.getChildAt(i), text);
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Clicks the row as a user would. */
    public static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }
}
