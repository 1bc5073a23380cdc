/*
 * Shows a web page in a WebView, with the address or raw HTML, header title and display options
 * all taken from Intent extras in findViews. When isShowLocal is set, the url extra is treated as
 * HTML markup rather than an address. A progress bar follows loading through webViewClient and
 * webChromeClient, the header falls back to the page's own title, and page script can close the
 * screen through the jq bridge. The back key walks the web history before leaving the activity.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;

public class MyWebviewActivity extends BaseActivity {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ProgressBar progressBar;
    private WebView webView;
    private String url = "";
    private String title = "";
    private boolean isShowLocal = false;
    private boolean isShowTop = false;
    private boolean isSupportZoom = false;
    private LinearLayout topView;
    private TextView ggmc;
    private TextView dateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);
        findViews();
        initListener();
        initData();
    }

    private void initData() {

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        isShowLocal = getIntent().getBooleanExtra("isShowLocal", false);
        isShowTop = getIntent().getBooleanExtra("isShowTop", false);

        // Unlike the other two flags, zoom defaults to true when the extra is absent.
        isSupportZoom = getIntent().getBooleanExtra("isSupportZoom", true);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        // The extra header block is looked up and filled only when requested; a missing ggmc or
        // dateTv extra shows as the text null because of the + "" concatenation.
        if (isShowTop) {
            topView = (LinearLayout) findViewById(R.id.my_webview_topview);
            topView.setVisibility(View.VISIBLE);
            ggmc = (TextView) findViewById(R.id.my_webview_title);
            dateTv = (TextView) findViewById(R.id.my_webview__date);
            ggmc.setText(getIntent().getStringExtra("ggmc") + "");
            dateTv.setText(getIntent().getStringExtra("dateTv") + "");
        }
        // An empty title extra leaves the header for onReceivedTitle to fill from the page.
        if (!TextUtils.isEmpty(title)) {
            headerBarTvTitle.setText(title);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);
        // Local mode passes the url string as HTML content with no base URL, so relative links
        // inside it have nothing to resolve against.
        if (isShowLocal) {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
        // Page scripts reach JSObject as window.jq, so calling jq.close() ends this activity.
        webView.addJavascriptInterface(new JSObject(), "jq");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 是用户可执行javascript

        if (isSupportZoom) {
            webSettings.setSupportZoom(isSupportZoom);// 运行缩放控制
        } else {
            webSettings.setBuiltInZoomControls(isSupportZoom);
            webSettings.setSupportZoom(isSupportZoom);
        }

        webSettings.setBuiltInZoomControls(true);// 启用内置缩放
        webSettings.setDisplayZoomControls(false);// 不显示webview缩放按钮

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 把滚动条插入内容
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列布局
        webSettings.setLoadWithOverviewMode(true);// webview自适应整个屏幕

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("webtag", "是否有上一个页面:" + webView.canGoBack());
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮的时候判断有没有上一页
            webView.goBack(); // goBack()表示返回上一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        webView.destroy();
        webView = null;
    }

    class JSObject {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default, which lets links load inside this WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown when each page starts and hidden when it finishes;
            // onProgressChanged fills it in between.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // Shows the script's alert text in a native dialog whose button only closes it.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(webView.getContext());
            localBuilder.setMessage(message).setPositiveButton("确定", null);
            localBuilder.setCancelable(false);
            localBuilder.create().show();

            // 注意:
            // 必须要这一句代码:result.confirm()表示:
            // 处理结果为确定状态同时唤醒WebCore线程
            // 否则不能继续点击按钮
            result.confirm();
            // Returning true marks the alert as handled, so WebView shows no dialog of its own,
            // and the script resumes at once since result was already confirmed.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String titleWeb) {
            super.onReceivedTitle(view, titleWeb);

            // The page title fills the header only when no title extra was given.
            if (TextUtils.isEmpty(title)) {
                headerBarTvTitle.setText(titleWeb);
            }
            Log.i("webtag", "网页标题:" + titleWeb);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };
}
