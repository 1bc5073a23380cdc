package com.velnevik.icolleague2.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * Link in a chat message: opens the URL in the app's own browser (app-store controller), or in
 * the system browser when no controller is registered.
 */
public class MessageSpanURL extends URLSpan {
	private Context mContext;

	public MessageSpanURL(Context context, String url) {
		super(url);
		mContext = context;
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		Intent intent = null;
		try {
			if (ICContext.getInstance().getAppStoreController() != null) {
				intent = ICContext.getInstance().getAppStoreController().getWebIntent(mContext, url, "", "", "");
			}
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
