// Stand-in for org.apache.cordova.CordovaUriHelper (Apache Cordova Android, customised 3.x build; not served by any
// registry). Web pages (http, https, file, data, about, javascript) load in the view; any other scheme (tel:,
// mailto:, sms:, geo:, market: ...) is handed to the app that handles it.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

public class CordovaUriHelper {
    private static final String TAG = "CordovaUriHelper";

    private final CordovaInterface cordova;
    private final CordovaWebView appView;

    public CordovaUriHelper(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.appView = webView;
    }

    /** True when the URL was handled outside the web view. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("data:") || lower.startsWith("about:") || lower.startsWith("javascript:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (cordova != null && cordova.getActivity() != null) {
                cordova.getActivity().startActivity(intent);
            } else {
                view.getContext().startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "Error loading url " + url, e);
        }
        return true;
    }
}
