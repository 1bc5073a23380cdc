/*
 * Shows an HTML snippet passed in the "txt" extra inside a WebView, titled by the "name" extra.
 * setData unescapes common entities, turns line breaks into <br>, configures the WebView and loads
 * the text with no base URL. The "hide" extra removes the top bar instead of showing a back
 * button. onDestroy tears the WebView down before the activity itself is destroyed.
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

import com.velnevik.icolleague2.utils.BaseUtil;

public class BaseReadHtmlTextActivity extends BaseActivity{
	
	private WebView webView;
	private String txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_html_txt);
        initView();
        setData();
	}
	
	public static void launch(Context context, String name, String txt) {
		Intent intent = new Intent(context, BaseReadHtmlTextActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("name", name);
		intent.putExtra("txt", txt);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, String name, String txt,boolean hide) {
		Intent intent = new Intent(context, BaseReadHtmlTextActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("name", name);
		intent.putExtra("txt", txt);
		intent.putExtra("hide", hide);
		context.startActivity(intent);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebViewSettings(){
		WebSettings settings = webView.getSettings();
		settings.setDefaultFontSize(18);
		String ua = settings.getUserAgentString();
		// The marker is prepended to the default user agent rather than replacing it.
		settings.setUserAgentString("JQEMMSafeBrowser "+ ua);
		// These named JavaScript bridge objects are removed before scripts are enabled below.
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		settings.setJavaScriptEnabled(true);//允许webView能执行JavaScript 脚本
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setDisplayZoomControls(false);
		settings.setBuiltInZoomControls(true);//允许webView图片放大、缩小
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the load: empty URLs and intent: or file: links are not
				// followed, while all others get the default handling.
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
		txt = getIntent().getStringExtra("txt");
		if(!TextUtils.isEmpty(txt)){
    	    // The replacements run in this order, so &amp; is decoded last: "&amp;lt;" ends as
    	    // "&lt;" rather than "<".
    	    txt = txt.replaceAll("&nbsp;", " ");
    	    txt = txt.replaceAll("&lt;", "<");
    	    txt = txt.replaceAll("&gt;", ">");
    	    txt = txt.replaceAll("&amp;", "&");
    	    txt = txt.replaceAll("&quot;", "\"");
    	    txt = txt.replaceAll("&apos;", "\'");
		}
		
		String titlename = getIntent().getStringExtra("name");
		boolean hide = getIntent().getBooleanExtra("hide", false);
		setTitle(titlename);
		initWebViewSettings();
		if(hide){
			findViewById(R.id.topLayout).setVisibility(View.GONE);
		}else{
			showBackButton();
		}
		txt = BaseUtil.getFormatUserToName(txt);
		// \n and \r are each replaced, so a "\r\n" pair yields two <br> tags.
		txt = txt.replaceAll("\n", "<br>");
		txt = txt.replaceAll("\r", "<br>");
		webView.loadDataWithBaseURL(null, txt, "text/html", "UTF-8", null);
		
	}
	
	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is cleared and destroyed before super.onDestroy, and the decor view is
			// emptied afterwards.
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
