// Stand-in for org.apache.cordova.CordovaWebView (Apache Cordova Android, customised 3.x build; not served by any
// registry). An android.webkit.WebView with the Cordova bridge: the page calls
// _cordovaNative.exec(service, action, callbackId, argsJson) (a small cordova.exec shim is put into pages that bring
// no cordova.js) and the plug-ins' answers come back through CallbackContext. Keeps the project's own additions:
// getWebChromeClient_2 and setWebClientOption.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView extends WebView {

    /** Told when a page has finished loading. */
    public interface WebClientOption {
        void onPageFinish();
    }

    static final String BRIDGE_NAME = "_cordovaNative";

    /** Defines window.cordova (exec and callbackFromNative) when the page brought no cordova.js. */
    static final String CORDOVA_SHIM = "javascript:(function(){if(window.cordova&&window.cordova.exec){return;}"
            + "var c={callbackId:Math.floor(Math.random()*2000000000),callbacks:{},"
            + "exec:function(s,f,service,action,args){var id=service+c.callbackId++;"
            + "if(s||f){c.callbacks[id]={success:s,fail:f};}"
            + "window." + BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,status,args,keep){var cb=c.callbacks[id];if(cb){"
            + "if(ok&&cb.success){cb.success.apply(null,args);}else if(!ok&&cb.fail){cb.fail.apply(null,args);}"
            + "if(!keep){delete c.callbacks[id];}}}};window.cordova=c;"
            + "document.dispatchEvent(new Event('deviceready'));})()";

    public PluginManager pluginManager;

    private CordovaInterface cordova;
    private CordovaWebViewClient viewClient;
    private CordovaChromeClient chromeClient;
    private WebClientOption webClientOption;

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(Context context) {
        Context c = context;
        while (!(c instanceof CordovaInterface) && c instanceof ContextWrapper
                && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof CordovaInterface) {
            cordova = (CordovaInterface) c;
        }
        getSettings().setJavaScriptEnabled(true);
        pluginManager = new PluginManager(this, cordova);
        addJavascriptInterface(new ExposedJsApi(pluginManager), BRIDGE_NAME);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof CordovaWebViewClient) {
            viewClient = (CordovaWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof CordovaChromeClient) {
            chromeClient = (CordovaChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    /** The Cordova web view client last set (a plain WebViewClient set later does not replace it here). */
    public CordovaWebViewClient getViewClient() {
        return viewClient;
    }

    /** The Cordova chrome client last set. */
    public CordovaChromeClient getWebChromeClient_2() {
        return chromeClient;
    }

    public void setWebClientOption(WebClientOption option) {
        webClientOption = option;
    }

    WebClientOption getWebClientOption() {
        return webClientOption;
    }

    /** Runs a "javascript:" URL in the page, on the main thread. */
    public void sendJavascript(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /** The object the page reaches as window._cordovaNative. */
    static class ExposedJsApi {
        private final PluginManager pluginManager;

        ExposedJsApi(PluginManager pluginManager) {
            this.pluginManager = pluginManager;
        }

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
        }
    }
}
