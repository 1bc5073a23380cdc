// Stand-in for org.apache.cordova.CordovaActivity (Apache Cordova Android, customised 3.x build; not served by any
// registry). The customised build stands on the swipe-back activity (the project calls setSwipeBackEnable on it).
// Hosts a CordovaWebView (appView) and is the CordovaInterface of its plug-ins: a plug-in that starts an activity
// for a result gets that result in its onActivityResult.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CordovaActivity extends SwipeBackActivity implements CordovaInterface {
    protected CordovaWebView appView;
    protected CordovaWebViewClient webViewClient;
    protected CordovaPlugin activityResultCallback;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Config.init(this);
        super.onCreate(savedInstanceState);
    }

    /** Puts the clients on the view; the caller has already placed the view in its layout. */
    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        this.appView = webView;
        this.webViewClient = webViewClient;
        appView.setWebViewClient(webViewClient);
        appView.setWebChromeClient(webChromeClient);
    }

    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return new IceCreamCordovaWebViewClient(this, webView);
    }

    protected CordovaChromeClient makeChromeClient(CordovaWebView webView, ProgressBar progressBar) {
        return new CordovaChromeClient(this, webView, progressBar);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /** Back goes back in the page's history first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            appView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        threadPool.shutdown();
        super.onDestroy();
    }
}
