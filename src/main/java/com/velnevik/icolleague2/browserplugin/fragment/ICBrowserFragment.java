/*
 * Hosts an EMMWebView inside a fragment and acts as the EMMBrowserInterface that plugins call.
 * onCreateView finds the views. onActivityCreated reads the settings from the arguments, sets up
 * the WebView, the plugin manager and the client, then loads the url. The loading layout stays
 * shown until onPageFinished or 100% progress, whichever comes first, and the load time is logged
 * at that point. Back presses first go to a JavaScript function the page registered, then to
 * WebView history. Activity results go to the plugin that last started an activity, except request
 * code 5000.
 */
package com.velnevik.icolleague2.browserplugin.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICPerformanceLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMJSPluginManager;
import com.velnevik.icolleague2.browserplugin.EMMWebView;
import com.velnevik.icolleague2.browserplugin.EMMWebViewClient;
import com.velnevik.icolleague2.browserplugin.ICPluginBackInterface;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserContants;
import com.velnevik.icolleague2.utils.MD5Util;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 嵌入式浏览器：承载EMMWebView，页面通过协议url调用EMMJSPluginManager中注册的插件
 */
public class ICBrowserFragment extends BaseFragment implements EMMBrowserInterface {
    public static String TAG = "ICBrowserFragment";

    private EMMBrowserSettings mBrowserSettings;
    private EMMWebView mWebView;
    private EMMJSPluginManager mJSPluginManager;
    private EMMWebViewClient mWebViewClient;
    private RelativeLayout loadingLayout;
    private TextView mProgressTv;
    private ICPluginBackInterface mICPluginBackInterface;
    /* 发起startActivityForResult的插件，返回结果交给它 */
    private EMMJSPlugin activityResultCallback;
    /**
     * Start time of the current load; loadUrl sets it and loadFinish uses it for the duration log.
     */
    private long mStartTime;

    /**
     * The settings travel serialized in the arguments bundle, so a fragment that the system
     * recreates reads the same settings in onActivityCreated.
     */
    public static ICBrowserFragment newInstance(EMMBrowserSettings browserSettings) {
        Bundle args = new Bundle();
        args.putSerializable(EMMBrowserContants.EMM_BROWSER_SETTINGS, browserSettings);
        ICBrowserFragment fragment = new ICBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setICPluginBackInterface(ICPluginBackInterface backInterface) {
        this.mICPluginBackInterface = backInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ic_fragment_browser_plugin, container, false);
        mWebView = (EMMWebView) view.findViewById(R.id.webview);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        mProgressTv = (TextView) view.findViewById(R.id.browser_progress_tv);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayoutClick();
            }
        });
        return view;
    }

    /**
     * 加载中第一次点击提示再次点击取消，再次点击停止加载并关闭页面
     */
    private void loadingLayoutClick() {
        // The text itself holds the state. While it reads the loading string, a tap only switches
        // it to the cancel prompt, and a Handler on this thread restores it after 3 seconds. A tap
        // while it shows anything else, whether the prompt or the load-failure text, stops loading
        // and closes the activity.
        if (TextUtils.equals(mProgressTv.getText().toString(), getString(R.string.base_dialog_web_loading))) {
            mProgressTv.setText(R.string.base_dialog_web_cancel_loading);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressTv != null) {
                        mProgressTv.setText(R.string.base_dialog_web_loading);
                    }
                }
            }, 3 * 1000);
        } else {
            if (mWebView != null) {
                mWebView.stopLoading();
            }
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views exist. initWebview has to come before loadUrl
        // so the clients are set before the first page starts.
        mBrowserSettings = (EMMBrowserSettings) getArguments().getSerializable(EMMBrowserContants.EMM_BROWSER_SETTINGS);
        initWebview();
        loadUrl();
    }

    private void initWebview() {
        mWebView.initialize();
        if (mBrowserSettings != null) {
            // The flag goes straight to setBuiltInZoomControls, so true turns pinch zoom on.
            // setDisplayZoomControls(false) below keeps the on-screen zoom buttons hidden in both
            // cases.
            mWebView.getSettings().setBuiltInZoomControls(mBrowserSettings.isForbidZoomControls());
        }
        mWebView.getSettings().setDisplayZoomControls(false);

        // The plugin manager gets this fragment as its host and the client gets the manager; this
        // is how the page's protocol urls reach the plugins.
        mJSPluginManager = new EMMJSPluginManager(this, mWebView);
        mWebViewClient = new EMMWebViewClient(mJSPluginManager);
        mWebViewClient.setLoadListener(new EMMWebViewClient.LoadListener() {
            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this four-argument error callback changes the text. The loading layout
                // stays visible showing the failure, and a tap on it then closes the activity.
                mProgressTv.setText(R.string.base_toast_load_fail);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both onPageFinished and progress 100 can call loadFinish; its visibility check
                // makes only the first call log.
                loadFinish();
                // 进入下一级页面后显示返回按钮
                if (mICPluginBackInterface != null && mWebView != null && mWebView.canGoBack()) {
                    mICPluginBackInterface.showBack(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    loadFinish();
                }
            }
        });
    }

    /**
     * 页面加载完成：记录加载耗时并隐藏加载层
     */
    private void loadFinish() {
        // Logs only while the layout is visible, so each loadUrl gives at most one log entry.
        // Example: a page with no appCode and url u is logged under MD5Util.encryptMD5Str(u).
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (mBrowserSettings != null) {
                String appCode = mBrowserSettings.getAppCode();
                if (TextUtils.isEmpty(appCode)) {
                    appCode = MD5Util.encryptMD5Str(mBrowserSettings.getUrl());
                }
                ICPerformanceLogUtil.getInstance().addFuntionLog(appCode, mStartTime, System.currentTimeMillis());
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void loadUrl() {
        // Public so the page can be loaded again, and each call restarts the timer. With no url,
        // the layout's visibility is left as it is and the failure text is shown.
        mStartTime = System.currentTimeMillis();
        if (mBrowserSettings != null && !TextUtils.isEmpty(mBrowserSettings.getUrl())) {
            loadingLayout.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mBrowserSettings.getUrl());
        } else {
            mProgressTv.setText(R.string.base_toast_load_fail);
        }
    }

    /**
     * 标题栏返回：页面设置了btnBack时交给页面处理，否则网页后退
     *
     * @return 是否已处理
     */
    public boolean goBack() {
        return goBack("btnBack");
    }

    /**
     * 物理返回键：页面设置了keyBack时交给页面处理，否则网页后退
     *
     * @return 是否已处理
     */
    public boolean keyGoBack() {
        return goBack("keyBack");
    }

    /**
     * Example: if the page stored "keyBack" → "onKeyBack", a back-key press loads
     * javascript:onKeyBack() and reports handled without touching history. Without an entry it
     * steps back in history when it can. It returns false when there is no history or the WebView
     * is already destroyed.
     */
    private boolean goBack(String handleKey) {
        if (mWebView == null) {
            return false;
        }
        String jsName = mWebView.getEMMSettings().getTempMap().get(handleKey);
        if (!TextUtils.isEmpty(jsName)) {
            mWebView.loadUrl("javascript:" + jsName + "()");
            return true;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Has no effect once onDestroy has destroyed the WebView.
     */
    public void setZoomControls(boolean enabled) {
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(enabled);
        }
    }

    @Override
    public void startActivityForResult(EMMJSPlugin plugin, Intent intent, int requestCode) {
        // Only one plugin is remembered, so a second call before the first result replaces it. The
        // reference is kept after the result, so the same plugin also receives later results that
        // carry other request codes.
        this.activityResultCallback = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public Intent getPictureIntent() {
        return new Intent(getActivity(), MultiImageSelectorActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 打开的页面返回时调用页面指定的刷新方法
        if (requestCode == 5000) {
            if (intent != null && mWebView != null) {
                String backRereshJsName = intent.getStringExtra("backRereshJsName");
                if (!TextUtils.isEmpty(backRereshJsName)) {
                    mWebView.loadUrl("javascript:" + backRereshJsName + "()");
                }
            }
            // Returns even when there is no intent, so results for 5000 never reach the plugin
            // callback.
            return;
        }
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 只有指纹插件会申请权限
        if (mJSPluginManager != null) {
            EMMJSPlugin plugin = mJSPluginManager.getPlugin("jqOpenFingerprint");
            if (plugin != null) {
                plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and destroyed after super, and nulling the field turns goBack and
        // setZoomControls into no-ops from then on.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
