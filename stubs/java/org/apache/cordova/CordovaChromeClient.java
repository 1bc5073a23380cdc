// Stand-in for org.apache.cordova.CordovaChromeClient (Apache Cordova Android, customised 3.x build; not served by
// any registry). Reports the page's load progress to the given progress bar (may be null) and to the project's
// CordovaOnProgressChange listener.
package org.apache.cordova;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class CordovaChromeClient extends WebChromeClient {

    /** Told of each progress change of the page (0..100). */
    public interface CordovaOnProgressChange {
        void onProgressChanged(WebView view, int newProgress);
    }

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;
    private final ProgressBar progressBar;
    private CordovaOnProgressChange cordovaOnProgressChange;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view, ProgressBar progressBar) {
        this.cordova = cordova;
        this.appView = view;
        this.progressBar = progressBar;
    }

    public void setCordovaOnProgressChange(CordovaOnProgressChange onProgressChange) {
        this.cordovaOnProgressChange = onProgressChange;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
        if (cordovaOnProgressChange != null) {
            cordovaOnProgressChange.onProgressChanged(view, newProgress);
        }
    }
}
