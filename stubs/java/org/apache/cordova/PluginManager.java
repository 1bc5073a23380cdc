// Stand-in for org.apache.cordova.PluginManager (Apache Cordova Android, customised 3.x build; not served by any
// registry). Holds the service → plug-in class map read from res/xml/config.xml, makes each plug-in on its first
// call, and hands exec(service, action, callbackId, args) to the plug-in's execute.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
    }

    /** The plug-in that answers the service, made and initialised on first use; null if none is declared. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = Config.load(webView.getContext()).get(service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot make plug-in " + className, e);
                return null;
            }
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs one call from the page; an unknown service or action, or a failure, answers the page with an error. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.d(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.error("Class not found");
            return;
        }
        try {
            boolean known = plugin.execute(action, rawArgs, callbackContext);
            if (!known) {
                callbackContext.error("Invalid action");
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error");
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
