/*
 * Hosts a Cordova web view that loads an H5 page described by intent extras, with a header bar, a
 * loading overlay, an error overlay and an optional more-menu. onCreate registers a local
 * broadcast receiver. Then initView builds the web view and its clients, initListeners wires the
 * buttons and the page-finish hook, and initData resolves the URL, configures settings and starts
 * the load. Each step uses views or appView assigned by the one before. The flag isNetDis is
 * shared between the activity and MyWebViewClient: error callbacks clear it and onPageFinished
 * reads it to show or hide the error layout. Results from picker activities and a page-refresh
 * request come back through onActivityResult, either to an ICameraCallBack or as JavaScript calls.
 */
package com.velnevik.icolleague2.browser.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.actionlog.util.ICPerformanceLogUtil;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;
import com.velnevik.icolleague2.view.BaseMoreMenuPopuwindow;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaUriHelper;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

import pl.droidsonroids.gif.GifImageView;

public class WebActivity extends CordovaActivity {

    /**
     * True while no recognized network error has been recorded for the current load.
     * MyWebViewClient sets it false on a timeout, a lost connection or an unresolved host, and
     * onPageFinished then shows errorLayout. Ordinary navigations and the retry tap set it back to
     * true.
     */
    public boolean isNetDis = true;
    /**
     * Name of a page JavaScript function, read from the launch intent in initData and exposed
     * through getBackRereshJsName.
     */
    protected String backRereshJsName;
    protected RelativeLayout errorLayout;

    protected AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;

    protected String mUrl;
    protected String mAppCode;

    protected TextView mTitleTv;
    protected TextView mBackTv;
    protected TextView mCloseTv;
    protected ImageView mRightImageBtn;

    protected GifImageView mGifImageView;

    protected RelativeLayout loadingLayout;
    /**
     * Resolved start URL, copied from mUrl after a relative URL has been prefixed in initData;
     * empty until then.
     */
    protected String indexUrl = "";
    private TextView mErrorTv;

    protected TextView mProgressTv;

    protected ArrayList<MoreMenuItemBean> moreMenuItemBeans;
    /**
     * Wall-clock millis taken just before the first loadUrl; the performance log records the span
     * from here to the first page completion.
     */
    protected long mStartTime;
    /**
     * When true, the header is shown regardless of config, and AppStoreBroadcastReceiver ignores
     * every broadcast it gets.
     */
    protected boolean forceShowTopLayout;
    /**
     * Parameters handed to the more-menu popup; filled in initData only when menu items were
     * passed.
     */
    protected Map<String, String> mapMoreMenuOperateParams = new HashMap<String, String>();

    /**
     * Receives picker and camera results in onActivityResult; while it is null, those results are
     * dropped.
     */
    protected ICameraCallBack mCameraCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity_web);
        setSwipeBackEnable(false);
        // Uses reflection to point a static WebView config callback at the application-level
        // window manager, before any web view is created here; onDestroy sets it back to null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        // The receiver listens for two local actions and is unregistered in onDestroy; it refers
        // to this activity only through a WeakReference.
        mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getAppstoreWebActivityAction(this));
        filter.addAction(Constants.getZoomWebActivityAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppStoreBroadcastReceiver, filter);
        // initView must come first, because initListeners and initData dereference appView,
        // loadingLayout and the header views that it assigns.
        initView();
        initListeners();
        initData();
    }

    public String getBackRereshJsName() {
        return backRereshJsName;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String filePath = "";
        switch (requestCode) {
            // The camera photo path comes from the cache, not the intent, and is read only when a
            // callback is set. Without a callback, filePath stays empty, so the callback call
            // below is never reached with null.
            case 6: {
                if (mCameraCallBack != null) {
                    filePath = CacheUtil.getInstance().getCameraPhotoPath();
                }

                if (!TextUtils.isEmpty(filePath)) {
                    File photoFile = new File(filePath);
                    if (photoFile.exists()) {
                        mCameraCallBack.onCameraCallBack(filePath);
                    }
                }
            }
            break;
            case 1010: {
                if (intent != null) {
                    ArrayList<String> selectList = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    // Only the first selected image is used, and only if its path is non-empty and
                    // the file exists.
                    if (selectList != null && !selectList.isEmpty() && !TextUtils.isEmpty(selectList.get(0))) {
                        filePath = selectList.get(0);
                    }
                }

                if (!TextUtils.isEmpty(filePath)) {
                    //单选照片
                    File photoFile = new File(filePath);
                    if (photoFile.exists() && mCameraCallBack != null) {
                        mCameraCallBack.onCameraCallBack(filePath);
                    }
                }
            }
            break;
            case 1011: {
                if (intent != null) {
                    ArrayList<String> selectFileList = intent.getStringArrayListExtra("SELECT_FILE");
                    if (selectFileList != null && !selectFileList.isEmpty()) {
                        // The whole list is passed as one string in ArrayList.toString form, e.g.
                        // ["/a.pdf", "/b.doc"] becomes "[/a.pdf, /b.doc]", so onFileCallBack gets
                        // bracketed comma-separated text rather than a single path.
                        filePath = selectFileList.toString();
                    }
                }

                if (!TextUtils.isEmpty(filePath) && mCameraCallBack != null) {
                    //文件回调
                    mCameraCallBack.onFileCallBack(filePath);
                }
            }
            break;
            case 5000:
                if (intent != null) {
                    // The name is read into a local, so the field set by initData is left
                    // unchanged; e.g. "reloadList" runs javascript:reloadList() in the current
                    // page.
                    String backRereshJsName = intent.getStringExtra("backRereshJsName");
                    if (!TextUtils.isEmpty(backRereshJsName)) {
                        appView.loadUrl("javascript:" + backRereshJsName + "()");
                    }
                }
                break;
        }

    }

    public void setCameraCallBack(ICameraCallBack cameraCallBack) {
        this.mCameraCallBack = cameraCallBack;
    }

    /**
     * Steps back through web history while any remains; the activity closes only when there is no
     * history left.
     */
    protected void onBackClick() {
        if (appView != null && appView.canGoBack()) {
            appView.goBack();
        } else {
            finish();
        }
    }

    protected void initListeners() {
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reset before reloading so that, if the retry finishes without a recognized
                // error, onPageFinished hides the error layout.
                isNetDis = true;
                appView.reload();
            }
        });
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        appView.setWebClientOption(new CordovaWebView.WebClientOption() {
            @Override
            public void onPageFinish() {
                // The performance entry is logged only while the overlay is still visible, and the
                // overlay is hidden right after. So only the first completion is logged, whichever
                // of this hook and the progress-100 listener in initView fires first. An empty app
                // code falls back to the MD5 string of the URL so the entry still has a key.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(mAppCode)) {
                        mAppCode = MD5Util.encryptMD5Str(mUrl);
                    }

                    ICPerformanceLogUtil.getInstance().addFuntionLog(mAppCode, mStartTime, System.currentTimeMillis());

                }
                loadingLayout.setVisibility(View.GONE);
                //释放缓存资源
                try {
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayoutClick();
            }
        });
    }

    /**
     * Two-tap cancel. While the overlay shows the loading text, a tap swaps it for the cancel
     * prompt, and a Handler restores it 3000 ms later. A second tap inside that window stops
     * loading and closes the activity. So does any tap while the text is something else, such as
     * the load-fail message set in initView.
     */
    protected void loadingLayoutClick() {
        if (TextUtils.equals(mProgressTv.getText().toString(), getString(R.string.base_dialog_web_loading))) {
            mProgressTv.setText(R.string.base_dialog_web_cancel_loading);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTv.setText(R.string.base_dialog_web_loading);
                }
            }, 3 * 1000);
        } else {
            appView.stopLoading();
            finish();
        }
    }

    protected void initData() {
        Intent intent = getIntent();
        backRereshJsName = intent.getStringExtra("backRereshJsName");

        mAppCode = intent.getStringExtra("OA_APPCODE");
        String appTxt = intent.getStringExtra("OA_NAME");
        mUrl = intent.getStringExtra("OA_URL");
        String from = intent.getStringExtra("OA_FROM");

        String imgUrl = intent.getStringExtra("OA_IMG_URL");
        String content = intent.getStringExtra("OA_CONTENT_DES");
        forceShowTopLayout = intent.getBooleanExtra("OA_FORCE_SHOW_TITLE", false);

        String installUrl = intent.getStringExtra("OA_INSTALL_URL");

        if (!TextUtils.isEmpty(installUrl)) {
            installUrl = installUrl.replace("index.html", "");

            CacheUtil.getInstance().saveAppData("appstore_web_installUrl", installUrl);
            CacheUtil.getInstance().saveAppData("appstore_web_title_name", appTxt);
        }


        // The page-open action is logged only when an app code was passed; no MD5 fallback is used
        // here.
        if (!TextUtils.isEmpty(mAppCode)) {
            ICActionLogUtil.getInstance().addActionLogBykey(CacheUtil.getInstance().getICH5FromActionCode(), "appstoreH5PageAction", mAppCode);
        }


        loadingLayout.setVisibility(View.VISIBLE);
        mTitleTv.setText(appTxt);
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.trim();
            if (!mUrl.startsWith("http")) {
                mUrl = CacheUtil.getInstance().getAppData("appstore_web_installUrl") + mUrl;
            }
        }

        indexUrl = mUrl;


        //如果强制显示，或者后台配置了打开了显示头
        if (forceShowTopLayout || TextUtils.equals(InitConfig.getInstance().appStoreBrowserNavHidden, "0")) {
            findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setText(R.string.base_label_back);
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 3));
            mCloseTv.setVisibility(View.VISIBLE);
            mCloseTv.setText(R.string.base_label_close);
            moreMenuItemBeans = (ArrayList<MoreMenuItemBean>) intent.getSerializableExtra("moreItemMenus");
            // The button and its popup parameters are set up only for a non-empty item list. The
            // button background defaults to base_more_operate_selector when no resource id extra
            // is given.
            if (moreMenuItemBeans != null && moreMenuItemBeans.size() > 0) {
                mapMoreMenuOperateParams.put("originatorId", mAppCode);
                mapMoreMenuOperateParams.put("url", mUrl);
                mapMoreMenuOperateParams.put("title", appTxt);
                mapMoreMenuOperateParams.put("from", from);
                mapMoreMenuOperateParams.put("type", "webShare");
                mapMoreMenuOperateParams.put("imgUrl", imgUrl);
                mapMoreMenuOperateParams.put("content", content);
                mRightImageBtn.setVisibility(View.VISIBLE);
                int mRightImageBtnRes = intent.getIntExtra("moreItemMenuBgResId", R.drawable.base_more_operate_selector);
                mRightImageBtn.setBackgroundResource(mRightImageBtnRes);
                mRightImageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseMoreMenuPopuwindow popuwindow = new BaseMoreMenuPopuwindow(WebActivity.this, moreMenuItemBeans);
                        popuwindow.setMapContent(mapMoreMenuOperateParams);
                        popuwindow.show(mRightImageBtn);
                    }
                });
            }
        }
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setBlockNetworkImage(false);
        appView.getSettings().setDomStorageEnabled(true);
        //是否禁止显示缩小、放大按钮
        appView.getSettings().setBuiltInZoomControls(!InitConfig.getInstance().appStoreBrowserForbidZoomControls);
        appView.getSettings().setDisplayZoomControls(false);
        // Pages loaded from file URLs may read neither other file URLs nor any other origin.
        appView.getSettings().setAllowFileAccessFromFileURLs(false);
        appView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these three JavaScript interfaces by name on API 11 and above.
            appView.removeJavascriptInterface("accessibility");
            appView.removeJavascriptInterface("accessibilityTraversal");
            appView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        //统计h5性能
        mStartTime = System.currentTimeMillis();
        //给WebView设置UserAgent
        String oldAgent = appView.getSettings().getUserAgentString();
        // With version "2.3.1" and token "abc" the prefix is "icversion=2.3.1;icolleague(abc)",
        // followed directly by the original agent with no separator. Every page loaded in this
        // view therefore receives the cached token in its user agent.
        String newUserAgent = "icversion=" + PackageUtils.getVersionName(this) + ";icolleague(" + CacheUtil.getInstance().getToken() + ")" + oldAgent;
        appView.getSettings().setUserAgentString(newUserAgent);
        appView.loadUrl(mUrl);
        // The title width is recalculated after the header visibility above has been settled.
        initTitleWidth();
        // The error layout is shown after loadUrl when there is no URL at all; isNetDis is not
        // touched in that case.
        if (TextUtils.isEmpty(mUrl)) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the CordovaWebView in code, sized to fill contentLayout, and passes it to
     * CordovaActivity.init together with the clients from makeWebViewClient and makeChromeClient.
     * The progress and load-fail listeners attach to those clients. MyWebViewClient is installed
     * on the web view last.
     */
    protected void initView() {
        errorLayout = (RelativeLayout) findViewById(R.id.web_errorLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mGifImageView = (GifImageView) findViewById(R.id.gifView);
        mGifImageView.setImageResource(R.drawable.animate_loading);
        mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mErrorTv = (TextView) findViewById(R.id.errorTv);
        mRightImageBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        appView = new CordovaWebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        appView.setLayoutParams(params);
        contentLayout.addView(appView);
        mProgressTv = (TextView) findViewById(R.id.browser_progress_tv);
        super.init(appView, makeWebViewClient(appView), makeChromeClient(appView, null));
        //设置加载进度变化
        CordovaChromeClient mCordovaChromeClient = appView.getWebChromeClient_2();
        mCordovaChromeClient.setCordovaOnProgressChange(new CordovaChromeClient.CordovaOnProgressChange() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent this runs the same log-once-then-hide logic as onPageFinish in
                // initListeners.
                if (newProgress >= 100) {
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(mAppCode)) {
                            mAppCode = MD5Util.encryptMD5Str(mUrl);
                        }
                        ICPerformanceLogUtil.getInstance().addFuntionLog(mAppCode, mStartTime, System.currentTimeMillis());
                    }

                    loadingLayout.setVisibility(View.GONE);
                    //释放缓存资源
                    try {
                        mGifImageView.destroyDrawingCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //加载失败
        appView.getViewClient().setCordovaOnLoadFail(new CordovaWebViewClient.CordovaOnLoadFail() {
            @Override
            public void onFail() {
                // On failure only the overlay text changes and the overlay stays visible. The next
                // tap on it no longer matches the loading text, so loadingLayoutClick closes the
                // activity.
                mProgressTv.setText(R.string.base_toast_load_fail);
                //释放缓存资源
                try {
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Installed after init, so URL overrides, local asset serving and error mapping come from
        // MyWebViewClient, which gets this activity both weakly and as the CordovaInterface.
        appView.setWebViewClient(new MyWebViewClient(this, this, appView));

    }


    /**
     * Back is routed three ways. With the more button visible, it walks web history or closes.
     * Once loading is done, it calls the page function jqClickBackBtnHandle. Otherwise, including
     * back during loading and every other key, CordovaActivity decides. The first two branches
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mRightImageBtn.getVisibility() == View.VISIBLE) {
            onBackClick();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && (loadingLayout.getVisibility() == View.GONE)) {
            appView.loadUrl("javascript:jqClickBackBtnHandle()");
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }



    @Override
    public void onDestroy() {
        // Teardown order: the reflection callback is cleared, plugins are told, the web view is
        // torn down and released, the receiver is unregistered, and the superclass runs last.
        setConfigCallback(null);

        if (appView != null) {
            if (appView.pluginManager != null) {
                appView.pluginManager.onDestroy();
            }
            appView.destroyDrawingCache();
            appView.removeAllViews();
            appView.destroy();
        }
        appView = null;
        if (mGifImageView != null) {
            mGifImageView = null;
        }
        if (mAppStoreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppStoreBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs 100 ms later so the header buttons have measured widths. The title gets the screen
     * width minus twice the space reserved on one side: 11 dp, the back width, and, if close is
     * visible, its width plus 12 dp. E.g. screen 1080 px, 11 dp = 33 px, back 150 px, close 120 +
     * 36 px: 1080 − (33 + 150 + 156) × 2 = 402 px.
     */
    protected void initTitleWidth() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                int closeWith = 0;
                if (mCloseTv.getVisibility() == View.VISIBLE) {
                    closeWith = mCloseTv.getWidth() + DisplayUtil.dip2px(WebActivity.this, 12);
                }
                int layoutWidth = DisplayUtil.getWidthPixel(WebActivity.this) - (DisplayUtil.dip2px(WebActivity.this, 11) + mBackTv.getWidth() + closeWith) * 2;
                layoutParam.width = layoutWidth;
                mTitleTv.setLayoutParams(layoutParam);
            }
        }, 100);
    }

    /**
     * Refers to the activity through a WeakReference. Each use of mActivity.get() sits inside a
     * try, so if the activity is gone, the exception is printed and the method carries on to its
     * fallback.
     */
    public static class MyWebViewClient extends WebViewClient {
        CordovaUriHelper helper;
        CordovaInterface cordova;
        CordovaWebView appView;
        private final WeakReference<WebActivity> mActivity;

        public MyWebViewClient(WebActivity activity, CordovaInterface cordova, CordovaWebView view) {
            this.mActivity = new WeakReference<WebActivity>(activity);
            this.cordova = cordova;
            this.appView = view;
            helper = new CordovaUriHelper(cordova, view);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so a page with a certificate problem never
            // proceeds; no error message or flag is set here.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading
                (WebView
                         view, String url) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("jqdownloadfile")) {
                        String returnValue = url.substring(url.indexOf(":") + 1);
                        mActivity.get().downloadFile(returnValue);
                        return true;
                    } else if (url.startsWith("jqenterofficilaccount")) {
                        String publicAccountId = url.substring(url.indexOf(":") + 1);
                        // The account screen opens only when a message controller is registered;
                        // true is returned either way.
                        if (ICContext.getInstance().getMessageController() != null) {
                            ICContext.getInstance().getMessageController().launchBusinessNoDetail(appView.getContext(), publicAccountId);
                        }
                        return true;
                    }
                }
                // Any other navigation counts as a fresh attempt, so the error flag is reset
                // before CordovaUriHelper decides how to load the URL.
                mActivity.get().isNetDis = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return helper.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The file name taken from the URL is checked against the cached name list. On a
            // match, the file is streamed from assets/localsource with a MIME type derived from
            // the name and UTF-8 encoding. An IOException, such as a missing asset, falls back to
            // the normal network load.
            String jsName = FileUtil.getFileNameByUrl(url);

            try {
                if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(jsName)) {
                    String mineType = FileUtil.getMIMEType(jsName);
                    return new WebResourceResponse(mineType, "utf-8", cordova.getActivity().getAssets().open("localsource/" + jsName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same asset lookup for the request-based callback, applied only on API 21 and above;
            // below that, super's result is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String jsName = FileUtil.getFileNameByUrl(request.getUrl().toString());
                try {
                    if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(jsName)) {
                        String mineType = FileUtil.getMIMEType(jsName);
                        return new WebResourceResponse(mineType, "utf-8", cordova.getActivity().getAssets().open("localsource/" + jsName));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }


        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                // Only three failures are recognized: timeout (by description or ERROR_TIMEOUT),
                // internet disconnected, and unresolved host. Each clears isNetDis and sets a
                // matching message. Other errors leave the flag alone, so onPageFinished does not
                // show errorLayout for them.
                if (TextUtils.equals("net::ERR_CONNECTION_TIMED_OUT",
                        description) || errorCode == ERROR_TIMEOUT) {
//                    "网络连接超时"

                    mActivity.get().isNetDis = false;
                    mActivity.get().mErrorTv.setText(R.string.base_text_server_connecttimeout);
                } else if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", description)) {
//                    "网络开小差了，请重试"
                    mActivity.get().isNetDis = false;
                    mActivity.get().mErrorTv.setText(R.string.base_text_server_network_error);
                } else if (TextUtils.equals("net::ERR_NAME_NOT_RESOLVED", description)) {
                    mActivity.get().isNetDis = false;
                    mActivity.get().mErrorTv.setText(R.string.base_toast_server_exception);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, WebResourceError error) {
            try {
                // Same mapping for the request-based form, applied only on API 23 and above; super
                // is called whatever the version or outcome.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (TextUtils.equals("net::ERR_CONNECTION_TIMED_OUT",
                            error.getDescription().toString()) || error.getErrorCode() == ERROR_TIMEOUT) {
//                    "网络连接超时"
                        mActivity.get().isNetDis = false;
                        mActivity.get().mErrorTv.setText(R.string.base_text_server_connecttimeout);
                    } else if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", error.getDescription())) {
//                    "网络开小差了，请重试"
                        mActivity.get().isNetDis = false;
                        mActivity.get().mErrorTv.setText(R.string.base_text_server_network_error);
                    } else if (TextUtils.equals("net::ERR_NAME_NOT_RESOLVED", error.getDescription())) {
                        mActivity.get().isNetDis = false;
                        mActivity.get().mErrorTv.setText(R.string.base_toast_server_exception);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // errorLayout visibility is recomputed from isNetDis at every page finish.
                if (!mActivity.get().isNetDis) {
                    mActivity.get().errorLayout.setVisibility(View.VISIBLE);
                } else {
                    mActivity.get().errorLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Walks the private field chain mWebViewCore, mBrowserFrame and the static sConfigCallback. If
     * that static holds an object, its mWindowManager is set to the argument. If any field is
     * absent, the exception is swallowed and the call does nothing.
     */
    public void setConfigCallback(WindowManager windowManager) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mWebViewCore");
            Field field2 = field.getType().getDeclaredField("mBrowserFrame");
            Field field3 = field2.getType().getDeclaredField("sConfigCallback");
            field3.setAccessible(true);
            Object configCallback = field3.get(null);
            if (configCallback != null) {
                Field field4 = field3.getType().getDeclaredField("mWindowManager");
                field4.setAccessible(true);
                field4.set(configCallback, windowManager);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a progress dialog, then starts HttpUrlConnectDownload; both callbacks dismiss the
     * dialog. runOnUiThread keeps dialog and toast work on the UI thread whatever thread the
     * callback arrives on.
     */
    protected void downloadFile(String url) {
        HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(url, new BaseCallback() {
            @Override
            public void success(final String responseString, final Response response, Object... params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        try {
                            // responseString is treated as the local path of the downloaded file;
                            // an error while opening it is only printed.
                            JQFileOpenHelper.open(WebActivity.this, new File(responseString));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(WebActivity.this, R.string.base_toast_download_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        DialogUtil.getInstance().showProgressDialog(this);
        httpUrlConnectDownload.download();
    }

    /**
     * Applies header and zoom changes broadcast by other components to a live WebActivity,
     * reaching it through a WeakReference inside a try.
     */
    public static class AppStoreBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<WebActivity> mActivity;

        public AppStoreBroadcastReceiver(WebActivity activity) {
            this.mActivity = new WeakReference<WebActivity>(activity);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A forced header makes every broadcast a no-op, so neither zoom nor header
                // visibility can be changed remotely.
                if (!mActivity.get().forceShowTopLayout) {

                    String action = intent.getAction();
                    if (TextUtils.equals(Constants.getZoomWebActivityAction(context), action)) {
                        //是否禁止显示缩小、放大按钮
                        boolean forbidZoomControls = intent.getBooleanExtra("forbidZoomControls", false);
                        if (mActivity.get().appView != null) {
                            // The zoom change applies only while appView exists; onDestroy nulls
                            // it.
                            mActivity.get().appView.getSettings().setBuiltInZoomControls(!forbidZoomControls);
                        }
                    }
                    if (TextUtils.equals(Constants.getAppstoreWebActivityAction(context), action)) {
                        //导航栏显示或隐藏
                        boolean show = intent.getBooleanExtra("show", false);
                        // 1 控制关闭按钮，其他值控制整个标题栏
                        int type = intent.getIntExtra("type", 0);
                        // Type 1 toggles only the close button. Any other value, including a
                        // missing extra (0), toggles the whole topLayout. A missing "show" extra
                        // counts as false and hides.
                        if (type == 1) {
                            if (show) {
                                mActivity.get().mCloseTv.setVisibility(View.VISIBLE);
                            } else {
                                mActivity.get().mCloseTv.setVisibility(View.GONE);
                            }
                        } else {
                            if (show) {
                                mActivity.get().findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
                            } else {
                                mActivity.get().findViewById(R.id.topLayout).setVisibility(View.GONE);
                            }
                        }
                        // Recomputed because close-button visibility enters the title-width
                        // formula.
                        mActivity.get().initTitleWidth();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
