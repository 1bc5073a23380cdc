// Stand-in for com.tencent.tauth.Tencent (Tencent QQ open SDK, not served by any registry).
// A share goes to the QQ app as a plain text share (title, summary, link) when QQ is installed, and the listener
// hears onComplete; without QQ the listener hears onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int ERROR_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder text = new StringBuilder();
        append(text, params.getString("title"));
        append(text, params.getString("summary"));
        append(text, params.getString("targetUrl"));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            }
            return;
        }
        try {
            activity.startActivity(intent);
            if (listener != null) {
                // onComplete fires as soon as QQ's share screen opens, before the user shares or
                // cancels. The Tencent SDK instead reports the result after QQ returns, through
                // Tencent.onActivityResultData called from the activity's onActivityResult.
                listener.onComplete(null);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, e.getMessage(), null));
            }
        }
    }

    private static void append(StringBuilder sb, String s) {
        if (s != null && s.length() > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s);
        }
    }
}
