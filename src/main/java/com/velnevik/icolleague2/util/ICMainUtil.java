/*
 * Checks for an advertisement after login and shows it. sendCheckAdertisingRequest sends the
 * request only when the ad feature flag is "1" and either the last check is stale or a cached ad
 * URL is missing. dealCheckAdertisingRespose caches the returned URLs and the check time, then
 * either broadcasts the init-after-login action or shows an ICAdvertisingDialog on the top
 * activity. The static dialog field holds the dialog on screen, and each new response dismisses it
 * first.
 */
package com.velnevik.icolleague2.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class ICMainUtil {

	private static ICAdvertisingDialog dialog;
	
	// 检测广告
	public static void sendCheckAdertisingRequest() {
	    
	    // The flag is read with getAppDataUnClear; any value other than "1" turns the check off.
	    if (!TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_advertising_open"), "1")) {
            return;
        }
	    
		// A compareDay result of 0 or more on the stored check time triggers a request, as does a
		// missing ad URL or logo URL.
		if (DateUtil
				.compareDay(CacheUtil.getInstance().getAppData(
						"ic_advertising_check_time")) >= 0
				|| TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_advertising_url"))
				|| TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_advertising_logoUrl"))) {
			NetWork.getInstance().sendRequest(
					new ICCheckAdvertisingRequst(), new NetWorkCallback() {
						@Override
						public void success(String responseString,
								Response response, Object... args) {
							dealCheckAdertisingRespose(responseString);
						}

						// Failures are ignored, so the cached values and check time stay as they
						// were and the next call tries again.
						@Override
						public void fail(int errorNo, String errorMSg,
								Object... args) {
						}
					});
		}
	}

	/**
	 * Only a response whose code string is "1000" is used. A missing key throws JSONException,
	 * which the outer catch swallows.
	 */
	public static void dealCheckAdertisingRespose(String responseString) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		try {
			JSONObject jsonObject = new JSONObject(responseString);

			if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
				JSONObject jsonObject1 = jsonObject.getJSONObject("data");
				final String url = jsonObject1.getString("url");
				final String imgUrl = jsonObject1.getString("imgUrl");
				final String content = jsonObject1.getString("content");
				final String btnText = jsonObject1.getString("btnText");
				String logoUrl = jsonObject1.getString("logoUrl");
				int isShow = jsonObject1.getInt("isShow");

				// These values are saved before the display choice, so the staleness test in
				// sendCheckAdertisingRequest sees them whatever isShow is.
				CacheUtil.getInstance().saveAppData("ic_advertising_logoUrl",
						logoUrl);
				CacheUtil.getInstance().saveAppData("ic_advertising_url", url);
				CacheUtil.getInstance().saveAppData("ic_advertising_check_time",
						"" + System.currentTimeMillis());

				// The last entry in activitySet is taken as the top activity; it supplies the
				// broadcast action and hosts the dialog.
				final Activity activity = ConfigUtil.getInst().activitySet
						.get(ConfigUtil.getInst().activitySet.size() - 1);
				Intent intent = new Intent();
				intent.setAction(Constants.getInitAfterLoginAction(activity));
				intent.putExtra("showAdvertising", true);
				// An isShow of 1 shows the dialog; any other value sends the broadcast with
				// showAdvertising set to true instead.
				if (isShow != 1) {
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							intent);
				} else {
					// The dialog is created, stored in the static field and shown inside
					// runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								ICAdvertisingDialog.Builder customBuilder = new ICAdvertisingDialog.Builder(
										activity);
								customBuilder.setData(content, btnText, url,
										imgUrl);
								dialog = customBuilder.create();
								dialog.setCancelable(true);
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
