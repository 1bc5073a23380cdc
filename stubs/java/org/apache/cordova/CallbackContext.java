// Stand-in for org.apache.cordova.CallbackContext (Apache Cordova Android, customised 3.x build; not served by any
// registry). Sends a plug-in's one answer back to the page: the page's callback registered under callbackId is run
// through cordova.callbackFromNative(id, isSuccess, status, [message], keepCallback).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    static final int STATUS_OK = 1;
    static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(true, "");
    }

    public void success(String message) {
        send(true, message == null ? "null" : JSONObject.quote(message));
    }

    public void success(JSONArray message) {
        send(true, String.valueOf(message));
    }

    public void error(String message) {
        send(false, message == null ? "null" : JSONObject.quote(message));
    }

    private synchronized void send(boolean success, String encodedMessage) {
        if (finished) {
            return;
        }
        finished = true;
        String js = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + (success ? STATUS_OK : STATUS_ERROR) + ",[" + encodedMessage + "],false);";
        if (webView != null) {
            webView.sendJavascript(js);
        }
    }
}
