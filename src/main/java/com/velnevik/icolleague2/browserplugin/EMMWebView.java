/*
 * A WebView subclass that applies a fixed set of settings when initialize is called, and sends
 * http URLs through an optional proxy before loading them. The constructors apply no settings.
 * setOpenQuickLoad must be called before initialize for quick loading to be set up. openQuickLoad
 * and startLoadWebImage use the settings object captured by initialize, so they must run after it.
 * The user agent is extended in two steps, giving for example
 * "icversion=<version>;icolleague(<token>)JQEMMSafeBrowser <system UA>".
 */
package com.velnevik.icolleague2.browserplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;

public class EMMWebView extends WebView {

    /**
     * Read by initialize and startLoadWebImage. Changing it after initialize affects only
     * startLoadWebImage.
     */
    private boolean isOpenQuickLoad = false;

    /**
     * Null until initialize runs; openQuickLoad and startLoadWebImage dereference it.
     */
    private WebSettings mWebSettings;

    public EMMWebView(Context context) {
        super(context);
    }

    public EMMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * Created with each instance. It holds the cookie set by the plugin manager and the proxy that
     * loadUrl uses.
     */
    private EMMWebViewSettings mEMMSettings = new EMMWebViewSettings();

    public EMMWebViewSettings getEMMSettings() {
        return mEMMSettings;
    }

    public void setOpenQuickLoad(boolean openQuickLoad) {
        isOpenQuickLoad = openQuickLoad;
    }

    public void initialize() {
        initWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= 7) {
            mWebSettings.setDomStorageEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 5) {
            mWebSettings.setDatabaseEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 7) {
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setLoadWithOverviewMode(true);
        }

        if (Build.VERSION.SDK_INT >= 3) {
            mWebSettings.setAllowFileAccess(true); // 设置允许访问文件数据
            mWebSettings.setBuiltInZoomControls(true);

            // This marker is prepended first. The version and token prefix added at the end of
            // this method goes in front of it.
            String userAgent = mWebSettings.getUserAgentString();
            mWebSettings.setUserAgentString("JQEMMSafeBrowser " + userAgent);//设置UA
        }

        // Pages and resources are loaded from the network instead of the HTTP cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //图片自适应
        mWebSettings.setUseWideViewPort(true);
        //开启地理位置
        if (Build.VERSION.SDK_INT >= 5) {
            mWebSettings.setGeolocationEnabled(true);
        }
        //支持放大缩小
        mWebSettings.setSupportZoom(true);
        // Applies only if the flag was set before initialize; setting it later does not call
        // openQuickLoad.
        if (isOpenQuickLoad) {
            openQuickLoad();
        }

        if (Build.VERSION.SDK_INT > 16) {
            // 允许网页中的媒体无需用户操作即可自动播放
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if(Build.VERSION.SDK_INT >= 11){
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        //是否从网络获取图片
        mWebSettings.setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        try {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }catch (Exception e){
            //掉起不同版本的WebView时，有的WebView没有此方法，此处避免崩溃
        }
        // 在webview的useragent最前面添加icversion=信息
        String otherUserAgent = mWebSettings.getUserAgentString();
        // The token is read once, at initialize time. There is no separator between ")" and the
        // existing user agent.
        String userAgent = "icversion=" + PackageUtils.getVersionName(getContext()) + ";" + "icolleague(" + CacheUtil.getInstance().getToken() + ")" + otherUserAgent;
        mWebSettings.setUserAgentString(userAgent);
    }

    public void openQuickLoad() {
        // From API 19 images load automatically. Below that, image loading stays off until
        // startLoadWebImage turns it on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * Does nothing unless quick load was requested. On API 19 and above images are already
     * enabled, so nothing changes.
     */
    public void startLoadWebImage() {
        if (isOpenQuickLoad) {
            if (!mWebSettings.getLoadsImagesAutomatically()) {
                mWebSettings.setLoadsImagesAutomatically(true);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        Log.v("log", "------------------loadUrl: "+url);
        if(mEMMSettings!=null) {
            if (mEMMSettings.getProxy() != null) {
                // Only URLs starting with "http", which includes https, go through the proxy's
                // formatUrl. javascript:, file: and other schemes load unchanged.
                if (url.startsWith("http")) {
                    url = mEMMSettings.getProxy().formatUrl(url);
                }
            }
        }
        Log.v("log", "*************afterUrl: "+url);
        super.loadUrl(url);
    }
}
