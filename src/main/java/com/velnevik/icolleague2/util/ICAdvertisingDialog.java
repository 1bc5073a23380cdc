/*
 * Shows a promotional dialog assembled by the nested Builder. The caller supplies HTML content,
 * button text, a target URL and an optional image URL. create then inflates the layout, renders
 * the HTML in a WebView, loads the image if there is one, and sizes the window. The button asks
 * ICContext's app store controller for an intent built from url, appCode, title and type, starts
 * it, and dismisses the dialog. create returns the dialog without showing it.
 */
package com.velnevik.icolleague2.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

public class ICAdvertisingDialog extends Dialog {

	public ICAdvertisingDialog(Context context, int theme) {
		super(context, theme);
	}

	public ICAdvertisingDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String content;
		private String btnText;
		private String url;
		private String imgUrl;
		/**
		 * These defaults survive when the seven-argument setData receives empty values; the
		 * four-argument form never touches them.
		 */
		private String type = "4"; // 类型
		private String appCode = "";// 应用唯一标识
		private String title = "";// 网页标题
		private boolean canceledOnTounchOutside = true;// 点击外部可关闭
		private boolean canceled = true;// 点击返回键可关闭
		private int layoutId = R.layout.main_advertising_layout;

		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * These four fields are overwritten even with null, while type, appCode and title keep
		 * their earlier values.
		 */
		public void setData(String content, String btnText, String url, String imgUrl) {
			this.content = content;
			this.btnText = btnText;
			this.url = url;
			this.imgUrl = imgUrl;
		}
		
		public void setData(String content, String btnText, String url, String imgUrl,
				String type, String appCode, String title) {
			this.content = content;
			this.btnText = btnText;
			this.url = url;
			this.imgUrl = imgUrl;
			// Null or empty leaves the previous value, so these three fields cannot be cleared
			// through this method.
			if (!TextUtils.isEmpty(type)) {
				this.type = type;
			}
			if (!TextUtils.isEmpty(appCode)) {
				this.appCode = appCode;
			}
			if (!TextUtils.isEmpty(title)) {
				this.title = title;
			}
		}

		@SuppressLint("InflateParams")
		public ICAdvertisingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ICAdvertisingDialog dialog = new ICAdvertisingDialog(context, R.style.customDialog);
			View layout = inflater.inflate(layoutId,null);
			// setContentView further down replaces this view with the same layout.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
			TextView btnTv = (TextView) layout.findViewById(R.id.textView);
			WebView webv = (WebView) layout.findViewById(R.id.advertising_content_web);
			webv.getSettings().setDefaultTextEncodingName("utf-8");
			try {
				// With a null base URL, relative links in the content have no base; a failure is
				// only logged.
				webv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}catch (Exception e){
				e.printStackTrace();
			}

			try {
				// Without an image URL the image view is hidden, leaving only the web content and
				// the button.
				if (TextUtils.isEmpty(imgUrl)) {
					imageView.setVisibility(View.GONE);
				} else {
					ImageLoader.getInstance().displayImage(imgUrl, imageView);
					imageView.setVisibility(View.VISIBLE);
				}
				webv.setHorizontalScrollBarEnabled(false);//水平不显示 
				webv.setVerticalScrollBarEnabled(false);//垂直不显示
				
				btnTv.setText(btnText);
				btnTv.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a controller the click only dismisses the dialog. Failures while
						// building or launching the intent are logged, and the dialog still
						// closes.
						if (ICContext.getInstance().getAppStoreController() != null) {
							try {
								Intent intent = ICContext.getInstance().getAppStoreController().getWebIntent(context, url, appCode, title, type);
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			dialog.setContentView(layout);
			dialog.setCancelable(canceled); // 点返回键可关闭
			dialog.setCanceledOnTouchOutside(canceledOnTounchOutside); // 点外部可关闭
			Window dialogWindow = dialog.getWindow();   
	        WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The dialog is made 24 dp narrower than the screen's pixel width, with the dp value
			// converted through DisplayUtil.dip2px.
			p.width = DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 24);
			dialogWindow.setAttributes(p);
			return dialog;
		}
	}
}
