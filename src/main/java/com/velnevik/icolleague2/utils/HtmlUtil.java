/*
 * Converts an HTML fragment to plain text for display with Android's Html parser, and maps null or
 * empty input to an empty string.
 */
package com.velnevik.icolleague2.utils;

import android.text.Html;
import android.text.TextUtils;

/**
 * HTML 转纯文本（通知栏显示用）
 */
public class HtmlUtil {

    public static String getTextFromHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }
}
