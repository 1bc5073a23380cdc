package com.velnevik.icolleague2.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * Status bar, top bar and launcher badge styling. The colours come from init-android.xml's
 * top-navigation (app data "top-backgroud-color" and "top-text-color").
 */
public class ICViewUtil {

	private static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/**
	 * Status bar in the configured top bar colour; nothing changes when none is configured.
	 */
	public static void setNavBarStyle(Activity activity) {
		setNavBarStyle(activity, CacheUtil.getInstance().getAppData("top-backgroud-color"));
	}

	/**
	 * Status bar in the given colour ("#RRGGBB"); an empty or unparsable colour changes nothing.
	 */
	public static void setNavBarStyle(Activity activity, String color) {
		if (activity == null || TextUtils.isEmpty(color) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(parseColor(color));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Top bar (header_bar_root) in the configured background colour, and its back, close and
	 * title texts in the configured text colour.
	 */
	public static void initTopLayoutStyle(Activity activity, View header) {
		if (activity == null || header == null) {
			return;
		}
		try {
			String topBgColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
			if (!TextUtils.isEmpty(topBgColor)) {
				header.setBackgroundColor(parseColor(topBgColor));
			}
			String topTitleColor = CacheUtil.getInstance().getAppData("top-text-color");
			if (!TextUtils.isEmpty(topTitleColor)) {
				int textColor = parseColor(topTitleColor);
				int[] ids = {R.id.header_bar_tv_back, R.id.header_bar_tv_close, R.id.header_bar_tv_title};
				for (int id : ids) {
					View v = header.findViewById(id);
					if (v instanceof TextView) {
						((TextView) v).setTextColor(textColor);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Content drawn under a transparent status bar.
	 */
	public static void transparencyBar(Activity activity) {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Dark status bar icons, for light backgrounds.
	 */
	public static void setStatusBarLightMode(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/**
	 * Unread count on the launcher icon, through the launchers' badge broadcast; 0 clears it.
	 */
	public static void setShortcutBadger(Context context, int count) {
		if (context == null) {
			return;
		}
		try {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", Math.max(count, 0));
			intent.putExtra("badge_count_package_name", context.getPackageName());
			if (component != null) {
				intent.putExtra("badge_count_class_name", component.getClassName());
			}
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
