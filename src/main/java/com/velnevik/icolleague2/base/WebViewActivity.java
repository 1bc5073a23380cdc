/*
 * Shows one web page in a WebView; its address comes from the intent extra "icolleague_url", and
 * with no address the view stays blank. Page titles replace the activity title. Links in the page
 * load in this same WebView, except intent: and file: links. onDestroy tears the WebView down.
 */
package com.velnevik.icolleague2.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开一个网页(如扫描到的http链接)，地址由extra "icolleague_url"给出
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);
		showBackButton();
		webView = (WebView) findViewById(R.id.webview);
		initWebViewSettings();
		String url = getIntent().getStringExtra("icolleague_url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages loaded from file urls may read neither other file urls nor content from any other
		// origin.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// Removes these named JavaScript interfaces from the page's reach, if the WebView has
		// them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(url)) {
					return true;
				}
				// Returning true cancels the navigation, so these links do nothing. For all other
				// links super returns false, and the WebView loads them itself.
				if (url.startsWith("intent:") || url.startsWith("file:")) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			// The field is nulled so nothing uses the destroyed view, and the window's views are
			// removed before super.onDestroy runs.
			webView.destroy();
			webView = null;
		}
		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
		viewGroup.removeAllViews();
		super.onDestroy();
	}
}
