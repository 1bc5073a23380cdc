// Stand-in for org.apache.cordova.CordovaPlugin (Apache Cordova Android, customised 3.x build; not served by any
// registry). A plug-in answers the page's exec(service, action, args) in execute; the raw-string form parses the
// arguments as a JSON array and hands them to the JSONArray form.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false when the action is unknown. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        JSONArray args = new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs);
        return execute(action, args, callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
