/*
 * Decides how the web view handles navigation, errors, cookies and resource requests. Navigation
 * URLs go first to the plugin manager's two parsers. mailto, geo, tel and sms links open an
 * external activity, and WeChat pay URLs launch one too; everything else loads normally. After a
 * page finishes, its cookies are copied into the web view's EMM settings through the manager.
 * Requests whose file name appears in a cached list are served from the app's "localsource/"
 * assets, and an optional LoadListener is told about navigation, errors and page completion.
 */
package com.velnevik.icolleague2.browserplugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.IOException;

public class EMMWebViewClient extends WebViewClient {

    /// Members

    private EMMJSPluginManager jsManager;
    /**
     * Optional; every callback checks it for null before use.
     */
    private LoadListener mLoadListener;

    public interface LoadListener {
        public void shouldOverrideUrlLoading(WebView view, String url);

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        public void onPageFinished(WebView view, String url);

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    /// Member Methods

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Empty or null URLs are consumed and never loaded.
        if (TextUtils.isEmpty(url)) {
            return true;
        } else if (url.startsWith("intent:") || url.startsWith("file:")) {
            return true;
        } else if (jsManager.conversionLink(url) || jsManager.conversionICLink(url)) {
            return true;
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
            // Opens the link in a system app. If no app can handle it, the exception is logged and
            // the URL is still consumed.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            try {
                jsManager.getCtx().getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        // The listener only sees URLs that got past the branches above, not empty, plugin or
        // system-scheme URLs.
        if(mLoadListener != null) {
            mLoadListener.shouldOverrideUrlLoading(view, url);
        }
        //判断是否微信支付
        if(url.startsWith("weixin://wap/pay?")){
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                jsManager.getCtx().getActivity().startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Any URL other than a WeChat pay link goes to the default handler, which returns
            // false, so the web view loads it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // WeChat pay URLs are consumed whether or not an activity could be started.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //当遇到SSL请求错误的时候 取消加载
        handler.cancel();
        // The handler has already been cancelled, so the listener only learns of the error and
        // cannot let the load proceed.
        if (mLoadListener != null) {
            mLoadListener.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view,request, error);
        if (mLoadListener != null) {
            mLoadListener.onReceivedError(view,request,error);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mLoadListener != null) {
            mLoadListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Reads the cookies the system store holds for the finished page's URL.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        if (cookieStr != null) {
            // Each finished page replaces the stored cookie. A page with no cookies leaves the
            // previous value in place.
            jsManager.setCookie(cookieStr);
        }
        if (mLoadListener != null) {
            mLoadListener.onPageFinished(view, url);
        }
        super.onPageFinished(view , url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String fileName = FileUtil.getFileNameByUrl(url);
        try {
            // A name found in the cached list is served from the assets folder. If the asset
            // cannot be opened, the IOException is logged and the request falls through to the
            // default handling.
            if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(fileName)) {
                // This overload derives the MIME type from the full URL. The request overload
                // below derives it from the file name.
                String mineType = FileUtil.getMIMEType(url);
                WebResourceResponse response = new WebResourceResponse(
                        mineType,
                        "utf-8",
                        jsManager.getCtx().getActivity().getAssets().open("localsource/" + fileName));
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Below API 21 this skips the local-asset lookup and goes straight to the default
        // handling.
        if(Build.VERSION.SDK_INT >= 21) {
            String fileName = FileUtil.getFileNameByUrl(request.getUrl().toString());
            try {
                if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(fileName)) {
                    String mineType = FileUtil.getMIMEType(fileName);
                    WebResourceResponse response = new WebResourceResponse(
                            mineType,
                            "utf-8",
                            jsManager.getCtx().getActivity().getAssets().open("localsource/" + fileName));
                    return response;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * The manager must be non-null: navigation, page-finished and intercept callbacks all
     * dereference it.
     */
    public EMMWebViewClient(EMMJSPluginManager jsManager) {
        this.jsManager = jsManager;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

}
