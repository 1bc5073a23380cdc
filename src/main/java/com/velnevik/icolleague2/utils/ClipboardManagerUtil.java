/*
 * Puts the text on the system clipboard as unlabelled plain-text ClipData, replacing the current
 * primary clip; nothing happens when the clipboard service is unavailable.
 */
package com.velnevik.icolleague2.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制到剪贴板
 */
public class ClipboardManagerUtil {

    public static void copy(String content, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }
}
