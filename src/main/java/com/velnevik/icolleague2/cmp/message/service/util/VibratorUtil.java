/*
 * Vibrates the device in a short double pulse, and does nothing when there is no vibrator.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提醒 for a new message.
 */
public class VibratorUtil {

    public static void vibratorShark(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Pattern: 0 ms wait, 200 on, 100 off, 200 on; repeat index -1 plays it once.
            vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
        }
    }
}
