/*
 * Hosts a Cordova web view inside a fragment. newInstance stores an ICBrowserSetting in the
 * arguments; onCreateView inflates the layout through a CordovaContext so the inflated
 * CordovaWebView gets a context that implements CordovaInterface; onActivityCreated then reads the
 * setting, configures the web view and loads its URL. A loading overlay stays up until progress
 * reaches 100, at which point a timing log entry is written and the optional OnProgressFinish
 * listener is called. Activity results started by plugins are routed back to the plugin that
 * asked, and onDestroy tears down the plugins and the web view.
 */
package com.velnevik.icolleague2.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICPerformanceLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.constant.BundleConstant;
import com.velnevik.icolleague2.browser.entity.ICBrowserSetting;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.OnProgressFinish;
import com.velnevik.icolleague2.utils.PackageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

import pl.droidsonroids.gif.GifImageView;

public class ICCordovaFragment extends BaseFragment implements CordovaInterface {
    public static String TAG = "ICCordovaFragment";

    /**
     * Last plugin that started an activity or set itself as callback; onActivityResult forwards
     * every result to it.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Saves the keepRunning value from just before a plugin started an activity.
     */
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;
    private ICBrowserSetting mICBrowserSetting;
    private CordovaWebView mWebView;
    private RelativeLayout loadingLayout;
    private TextView mProgressTv;
    private GifImageView gifView;
    /**
     * Set in loadUrl and read when progress reaches 100, so the log records the time from load
     * start to finish.
     */
    private long mStartTime;
    /**
     * The listener is called each time progress reaches 100, so it can be set at any point before
     * that.
     */
    public void setOnProgressFinish(OnProgressFinish mOnProgressFinish) {
        this.mOnProgressFinish = mOnProgressFinish;
    }
    private OnProgressFinish mOnProgressFinish;
    /**
     * The setting goes into the arguments with putSerializable, so ICBrowserSetting must be
     * Serializable and is read back in onActivityCreated.
     */
    public static ICCordovaFragment newInstance(ICBrowserSetting mICBrowserSetting) {
        Bundle args = new Bundle();
        args.putSerializable(BundleConstant.OA_BROWSER_SETTINGS, mICBrowserSetting);
        ICCordovaFragment icCordovaFragment = new ICCordovaFragment();
        icCordovaFragment.setArguments(args);
        return icCordovaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cordova configuration is initialised here, before any web view is inflated in
        // onCreateView.
        Config.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater means every inflated view, including the
        // CordovaWebView, receives a CordovaContext whose Cordova calls are forwarded to this
        // fragment.
        CordovaContext mCordovaContext = new CordovaContext(getActivity(), this);
        LayoutInflater contextCloneInflater = inflater.cloneInContext(mCordovaContext);
        View view = contextCloneInflater.inflate(R.layout.ic_fragment_cordova_browser, container, false);
        // The layout's contentLayout view must be a CordovaWebView, or this cast throws.
        mWebView = (CordovaWebView) view.findViewById(R.id.contentLayout);
        // initView must run before initListen, because the click listener is attached to the
        // loadingLayout that initView looks up.
        initView(view);
        initListen();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment created without newInstance has no arguments and would fail here; initWebview
        // and loadUrl both depend on this setting.
        mICBrowserSetting = (ICBrowserSetting) getArguments().getSerializable(BundleConstant.OA_BROWSER_SETTINGS);
        initWebview();
        loadUrl();
    }

    /**
     * Returns true only when a history step was taken, so the caller can close the screen when it
     * gets false.
     */
    public boolean goBack() {
        boolean wentBack = false;
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                wentBack = true;
            }
        }
        return wentBack;
    }

    /**
     * Does nothing before the view exists or after onDestroy.
     */
    public void setZoomControls(boolean enabled) {
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(enabled);
        }
    }

    private void initView(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        gifView = (GifImageView) view.findViewById(R.id.gifView);
        gifView.setImageResource(R.drawable.animate_loading);
        mProgressTv = (TextView) view.findViewById(R.id.browser_progress_tv);
    }

    private void initWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(mICBrowserSetting.isForbidZoomControls());
        mWebView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface exists from API 11 on, hence the version check around
            // these three names.
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 设置useragent
        String userAgent = mWebView.getSettings().getUserAgentString();
        String version = PackageUtils.getVersionName(getActivity());
        String des = "icversion=" + version + ";";
        String pre = "icolleague(" + CacheUtil.getInstance().getToken() + ")";
        // Prefixes the default agent with no separator after it: version V and token T give
        // "icversion=V;icolleague(T)" followed by the original string.
        userAgent = des + pre + userAgent;
        mWebView.getSettings().setUserAgentString(userAgent);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setId(R.id.webview);

        mWebView.setWebViewClient(makeWebViewClient(mWebView));
        CordovaChromeClient mCordovaChromeClient = new CordovaChromeClient(this, mWebView, null);
        mWebView.setWebChromeClient(mCordovaChromeClient);
        // The client is read back from the web view so the progress callback is attached to the
        // instance the view actually uses.
        CordovaChromeClient chromeClient = mWebView.getWebChromeClient_2();
        chromeClient.setCordovaOnProgressChange(new CordovaChromeClient.CordovaOnProgressChange() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once; the listener runs each time.
                if (newProgress >= 100) {
                    if (mICBrowserSetting != null && loadingLayout.getVisibility() == View.VISIBLE) {
                        String appCode = mICBrowserSetting.getAppCode();
                        // Without an app code, the MD5 of the URL becomes the log key, so the same
                        // URL always maps to the same key.
                        if (TextUtils.isEmpty(appCode)) {
                            appCode = MD5Util.encryptMD5Str(mICBrowserSetting.getUrl());
                        }
                        ICPerformanceLogUtil.getInstance().addFuntionLog(appCode, mStartTime, System.currentTimeMillis());
                    }
                    loadingLayout.setVisibility(View.GONE);
                    gifView.clearAnimation();
                    gifView.destroyDrawingCache();
                    if (mOnProgressFinish != null){
                        mOnProgressFinish.onFinish();
                    }
                }
            }
        });
        mWebView.getViewClient().setCordovaOnLoadFail(new CordovaWebViewClient.CordovaOnLoadFail() {

            @Override
            public void onFail() {
                // The overlay stays visible with this text; because it no longer equals the
                // loading text, a tap on it then stops loading and closes the activity.
                mProgressTv.setText(R.string.base_toast_load_fail);
                try {
                    gifView.clearAnimation();
                    gifView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Devices below API 11 get the base client, and all others get IceCreamCordovaWebViewClient.
     */
    public CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                ? new CordovaWebViewClient(this, webView)
                : new IceCreamCordovaWebViewClient(this, webView);
    }

    private void initListen() {
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayoutClick();
            }
        });
    }

    /**
     * First tap while loading swaps in the cancel prompt for 3 seconds; a second tap inside that
     * window finds different text and closes the activity, and after 3 seconds the loading text
     * comes back.
     */
    private void loadingLayoutClick() {
        if (TextUtils.equals(mProgressTv.getText().toString(), getString(R.string.base_dialog_web_loading))) {
            mProgressTv.setText(R.string.base_dialog_web_cancel_loading);
            // new Handler() binds to the calling thread, here the main thread that delivered the
            // click.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mProgressTv.setText(R.string.base_dialog_web_loading);
                }
            }, 3 * 1000);
        } else {
            // Also reached after a load failure, since the failure text differs from the loading
            // text.
            mWebView.stopLoading();
            getActivity().finish();
        }
    }

    public void loadUrl() {
        // Public so the page can be reloaded; each call restarts timing and shows the overlay,
        // which re-arms the single log entry.
        mStartTime = System.currentTimeMillis();
        loadingLayout.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mICBrowserSetting.getUrl());
    }

    /**
     * 重新加载页面js数据
     */
    public void refreshJsData() {
        if (mWebView != null) {
            // Calls a function the page itself must define; does nothing once the web view is
            // destroyed.
            mWebView.loadUrl("javascript:jqOnNativeWebviewShow()");
        }
    }

   @Override
    public Object onMessage(String id, Object data) {
        // Plugin messages are not handled; every message gets null back.
        return null;
    }

   @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Plugins are destroyed while the web view still exists, before it is detached and
            // destroyed.
            if (mWebView.pluginManager != null) {
                mWebView.pluginManager.onDestroy();
            }
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            // The view is detached from its parent before destroy so the layout no longer holds
            // it.
            if (parent != null) parent.removeView(mWebView);
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            // Clearing the field turns goBack, setZoomControls and refreshJsData into no-ops after
            // destruction.
            mWebView = null;
        }
    }

    /**
     * Context handed to inflated views: ordinary Context calls go to the wrapped activity, while
     * each CordovaInterface call is forwarded to the wrapped instance.
     */
    public static class CordovaContext extends ContextWrapper implements CordovaInterface {

        CordovaInterface cordova;

        public CordovaContext(Context base, CordovaInterface cordova) {
            super(base);
            this.cordova = cordova;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            cordova.startActivityForResult(command, intent, requestCode);
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            cordova.setActivityResultCallback(plugin);
        }

        @Override
        public Activity getActivity() {
            return cordova.getActivity();
        }

        @Override
        public Object onMessage(String id, Object data) {
            return cordova.onMessage(id, data);
        }

        @Override
        public ExecutorService getThreadPool() {
            return cordova.getThreadPool();
        }
    }

    /**
     * One cached pool per fragment instance; it creates threads as plugin tasks need them.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Records the requesting plugin so onActivityResult can route the result to it; even a
        // null command replaces the previous callback.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;

        // If multitasking turned on, then disable it for activities that return results
        if (command != null) {
            this.keepRunning = false;
        }

        // Uses the fragment's own startActivityForResult, so the result comes back to this
        // fragment's onActivityResult.
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result goes to the stored plugin whatever the requestCode is, and the reference is
        // kept afterward, so later results also reach it.
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
