// Stand-in for org.apache.cordova.CordovaWebViewClient (Apache Cordova Android, customised 3.x build; not served by
// any registry). Loads http/file pages in the view and hands other schemes to CordovaUriHelper; at each page's end
// puts in the cordova.exec shim and tells the view's WebClientOption; a load error tells the project's
// CordovaOnLoadFail.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    /** Told when the page fails to load. */
    public interface CordovaOnLoadFail {
        void onFail();
    }

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;
    private final CordovaUriHelper helper;
    private CordovaOnLoadFail cordovaOnLoadFail;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
        this.helper = new CordovaUriHelper(cordova, view);
    }

    public void setCordovaOnLoadFail(CordovaOnLoadFail onLoadFail) {
        this.cordovaOnLoadFail = onLoadFail;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return helper.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(CordovaWebView.CORDOVA_SHIM);
        if (appView != null && appView.getWebClientOption() != null) {
            appView.getWebClientOption().onPageFinish();
        }
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (cordovaOnLoadFail != null) {
            cordovaOnLoadFail.onFail();
        }
    }
}
