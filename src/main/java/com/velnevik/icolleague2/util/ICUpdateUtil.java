/*
 * Asks the server for a newer app version and, when one exists, shows an update dialog on the top
 * activity. Both sendUpdateRequest overloads send a CheckUpdateRequst and pass a successful
 * response to dealUpdateRespose; the second also passes a callback that receives the parsed bean,
 * and both ignore failures. The static updateDialog holds the dialog on screen: dealUpdateRespose
 * dismisses it before handling each result, and cancelDialog dismisses it on demand. The dialog
 * can be closed only through its buttons, and on a forced update the negative button ends the
 * process.
 */
package com.velnevik.icolleague2.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.message.service.bean.UpdateResponseBean;
import com.velnevik.icolleague2.request.CheckUpdateRequst;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;

import okhttp3.Response;

public class ICUpdateUtil {

	private static final String TAG = ICUpdateUtil.class.getSimpleName();
    private static CheckUpdateInfoDialog updateDialog;

	public static void sendUpdateRequest() {
		NetWork.getInstance().sendRequest(new CheckUpdateRequst(
				ICContext.getInstance().getAndroidContext()),
				new NetWorkCallback() {
					@Override
					public void success(String responseString,
							Response response, Object... args) {
						dealUpdateRespose(responseString, response, null);
					}

					@Override
					public void fail(int errorNo, String errorMSg,
							Object... args) {
					}
				});
	}
	
	public static void sendUpdateRequest(final ICUpdateCallback callback) {
		NetWork.getInstance().sendRequest(new CheckUpdateRequst(
				ICContext.getInstance().getAndroidContext()),
				new NetWorkCallback() {
					@Override
					public void success(String responseString,
							Response response, Object... args) {
						dealUpdateRespose(responseString, response, callback);
					}

					@Override
					public void fail(int errorNo, String errorMSg,
							Object... args) {
					}
				});
	}

	/**
	 * Only responses whose request tag reads "CheckUpdateRequst" are handled. A null bean, or a
	 * message other than "success" (case ignored), is logged and dropped before the callback runs.
	 */
	public static void dealUpdateRespose(final String responseString, final Response response, final ICUpdateCallback callback) {
		try {
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (TextUtils.equals(response.request().tag().toString(),
				"CheckUpdateRequst")) {
			try {
				final UpdateResponseBean updateBean = new Gson().fromJson(
						responseString, UpdateResponseBean.class);
				if (updateBean == null || !updateBean.message.equalsIgnoreCase("success")) {
					Log.e(TAG, "error:" + responseString);
					return;
				}
				if(callback != null){
					callback.onUpdate(updateBean);
				}
				// The callback runs first; this thread then sleeps 500 ms before the dialog is
				// scheduled.
				Thread.sleep(500);
				// The dialog is scheduled only when the server reports updatable and at least one
				// activity is registered; the last activity hosts it.
				if (updateBean.data.updatable
						&& ConfigUtil.getInst().activitySet != null
						&& ConfigUtil.getInst().activitySet.size() > 0) {
					ConfigUtil
							.getInst()
							.activitySet
							.get(ConfigUtil.getInst().activitySet.size() - 1)
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final Activity context = ConfigUtil
											.getInst().activitySet
											.get(ConfigUtil.getInst().activitySet
													.size() - 1);
									final String apkUrl = updateBean.data.url;
									// An empty download URL means no dialog is shown.
									if (!TextUtils.isEmpty(apkUrl)) {
										final boolean forceUpdate = updateBean.data.forceUpdate;
										String positiveStr = "";
										// On a forced update the negative button reads quit;
										// otherwise it reads cancel.
										if (forceUpdate) {
											positiveStr = context
													.getString(R.string.base_label_quit);
										} else {
											positiveStr = context
													.getString(R.string.mine_label_update_cancel);
										}
										// A blank updateInfo is replaced by the new-version label
										// followed by appVersion, and the result is written back
										// into the bean.
										if (TextUtils
												.isEmpty(updateBean.data.updateInfo)) {
											updateBean.data.updateInfo = context
													.getString(R.string.mine_label_new_version)
													+ updateBean.data.appVersion;
										}
										CheckUpdateInfoDialog.Builder customBuilder = new CheckUpdateInfoDialog.Builder(
												ConfigUtil.getInst().activitySet
														.get(ConfigUtil
																.getInst().activitySet
																.size() - 1));
										// The heading and the update details are passed to the
										// dialog as one string joined by "&&&&".
										customBuilder
												.setContent(context
														.getString(R.string.mine_label_has_new_version)
														+ "&&&&"
														+ updateBean.data.updateInfo);
										customBuilder.setNegativeButton(
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Quitting a forced update calls ConfigUtil.exit and
														// then System.exit(0).
														if (forceUpdate) {
															// 退出
															dialog.dismiss();
															ConfigUtil.getInst()
																	.exit();
															System.exit(0);
														} else {
															dialog.dismiss();
														}
													}
												});
										customBuilder
												.setPositiveButton(
														new DialogInterface.OnClickListener() {

															// Starts DownLoadApkTask on the top activity with
															// the URL, FileUtil.DIRPATH_FILE and a fixed apk
															// name, passes forceUpdate along, then closes the
															// dialog.
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 下载
																new DownLoadApkTask(
																		ConfigUtil
																				.getInst().activitySet
																				.get(ConfigUtil
																						.getInst().activitySet
																						.size() - 1),
																		forceUpdate)
																		.execute(
																				apkUrl,
																				FileUtil.DIRPATH_FILE,
																				"icolleague_new_version.apk");
																dialog.dismiss();
															}
														});
										updateDialog = customBuilder.create();
										updateDialog.setCancelable(false);
										updateDialog
												.setCanceledOnTouchOutside(false);
										updateDialog
												.setOnKeyListener(new DialogInterface.OnKeyListener() {
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {
														// Back and search are consumed so keys cannot close
														// the dialog; every other key passes through.
														if (keyCode == KeyEvent.KEYCODE_SEARCH
																|| keyCode == KeyEvent.KEYCODE_BACK) {
															return true;
														} else {
															return false; // 默认返回
														}
													}
												});

										updateDialog.show();
									}

								}
							});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    // 取消弹出就更新对话框
    public static void cancelDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }
	
	/**
	 * Hands the parsed update bean to a caller after a successful check, before any dialog is
	 * scheduled.
	 */
	public interface ICUpdateCallback{
		void onUpdate(UpdateResponseBean updateBen);
	}

}
