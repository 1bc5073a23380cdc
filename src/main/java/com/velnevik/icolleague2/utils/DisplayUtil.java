/*
 * Converts dp to pixels and reads the screen size from the context's display metrics.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

/**
 * Screen metrics.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /** 屏幕宽度(px) */
    public static int getWidthPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(px) */
    public static int getHeightPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
