/*
 * Displays text passed in the "content" extra as HTML in a WebView, with the "name" extra as the
 * title. onCreate shows the back button, binds the view, loads the content, then swallows long
 * presses. The WebView is configured inside setData just before loading and is destroyed in
 * onDestroy before the activity itself.
 */
package com.velnevik.icolleague2.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseReadTxtActivity extends BaseActivity{
	
	private WebView webView;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_read_txt);
        showBackButton();
        initView();
        setData();
        initListener();
	}
	private void initListener() {
		// Swallow long clicks so no text selection or context menu appears
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	public static void launch(Context context, String name, String content) {
		Intent intent = new Intent(context, BaseReadTxtActivity.class);
		// An empty name or content is left out of the intent, so setData reads null and keeps the
		// default title; unlike the HTML viewer, no new-task flag is set.
		if(!TextUtils.isEmpty(name)){
			intent.putExtra("name", name);
		}
		if(!TextUtils.isEmpty(content)){
			intent.putExtra("content", content);
		}
		
		context.startActivity(intent);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebViewSettings(){
		WebSettings settings = webView.getSettings();
		// JavaScript stays at the WebView default, unlike the HTML viewer, and pages loaded from
		// file URLs may not reach other files or origins.
		settings.setDefaultFontSize(16);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.getUserAgentString();
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels navigation for empty, intent: and file: URLs; others go
				// through the default handling.
				if (TextUtils.isEmpty(url)) {
					return true;
				}
				if (url.startsWith("intent:") || url.startsWith("file:")) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	
	private void setData(){
		content = getIntent().getStringExtra("content");
		String titlename = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(titlename)){
			setTitle(titlename);
		}
		// Settings and the client are applied before loadDataWithBaseURL so the first load already
		// uses them.
		initWebViewSettings();
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		
	}
	
	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onDestroy() {
		// Tears the WebView down before super.onDestroy, then empties the decor view.
		if (webView != null) {
			webView.clearCache(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
		viewGroup.removeAllViews();
		super.onDestroy();
	}


}
