/*
 * Turns off the overscroll edge effect on a list view, and ignores a null view.
 */
package com.velnevik.icolleague2.utils;

import android.view.View;
import android.widget.ListView;

/**
 * ListView 工具
 */
public class ListViewUtil {

    /** 关闭列表滚动到头时的拉伸效果 */
    public static void setOverScrollMode(ListView listView) {
        if (listView != null) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
