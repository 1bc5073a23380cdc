/*
 * Picks the slide animation resource for a picker dialog from its gravity and whether it is
 * entering or leaving, and returns -1 when there is none.
 */
package com.velnevik.icolleague2.pickerview.utils;

import android.view.Gravity;

import com.velnevik.icolleague2.base.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Determine the animation to use on the dialog.
     */
    public static int getAnimationResource(int gravity, boolean enter) {
        // Only an exact Gravity.BOTTOM match gets an animation. CENTER and any other value,
        // including combined flags such as BOTTOM with CENTER_HORIZONTAL, return INVALID (-1), so
        // callers must check for -1 before using the value.
        int resId = INVALID;
        switch (gravity) {
            case Gravity.CENTER:
                break;
            case Gravity.BOTTOM:
                resId = enter ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return resId;
    }
}
