/*
 * Downloads a file over HTTP on a background thread while a progress dialog that keys cannot close
 * shows the percentage, then starts the package installer on the result. The constructor builds
 * and shows the dialog at once. execute must be given the url, the directory and the file name, in
 * that order. The dialog's button sets the shared isCancel flag, which the download checks before
 * the request and after each chunk; on a forced update the app exits instead of cancelling the
 * task. A null result skips installation; cancellation, a non-200 status or an exception each
 * produce one.
 */
package com.velnevik.icolleague2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadApkTask extends AsyncTask<String, Integer, File> {

	private TextView mTextView;
	private Context mCtx;
	private ProgressBar mProgressBar;
	/**
	 * Set on the UI thread by the dialog button and polled by doInBackground.
	 */
	private boolean isCancel;

	public DownLoadApkTask(Context ctx, final boolean forceUpdate) {
		this.mCtx = ctx;

		LayoutInflater inflater = LayoutInflater.from(ctx);
		View progressBarView = inflater.inflate(R.layout.dialog_check_updating_info, null);
		this.mProgressBar = (ProgressBar) progressBarView.findViewById(R.id.download_progressbar);
		this.mTextView = (TextView) progressBarView.findViewById(R.id.download_progressbar_result);
		progressBarView.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDownloadAlert(forceUpdate);
			}
		});

		mAlertDialog = new AlertDialog.Builder(ctx).create();
		// With no Activity window token, the dialog gets a toast window type from KitKat on and a
		// phone window type before that, so it can still be displayed.
		if(!(ctx instanceof Activity)){
			int sdkVer = android.os.Build.VERSION.SDK_INT;
			int type = ( sdkVer >= android.os.Build.VERSION_CODES.KITKAT )?WindowManager.LayoutParams.TYPE_TOAST:WindowManager.LayoutParams.TYPE_PHONE;
			mAlertDialog.getWindow().setType(type);
		}
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		// Returning true consumes every key event, not only back, so no key can close the dialog.
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
					// 强制升级拦截back键
				}
				return true;
			}
		});

		// The custom view is set after show so that it replaces the content AlertDialog puts in
		// place when it is shown.
		mAlertDialog.show();
		mAlertDialog.getWindow().setContentView(progressBarView);
	}

	/**
	 * 显示正在下载对话框
	 */
	private AlertDialog mAlertDialog;

	@Override
	protected void onPreExecute() {
		mAlertDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		// params needs at least three entries; fewer throws outside the try block.
		String url = params[0];
		String path = params[1];
		String name = params[2];
		File dir = new File(path);
		// mkdir creates only the last path level, so if a parent is missing the FileOutputStream
		// fails and the result becomes null.
		if (dir.exists() == false) {
			dir.mkdir();
		}
		File file = new File(path + "/" + name);
		int total = 0;
		try {
			URL realurl = new URL(url);
			conn = (HttpURLConnection) realurl.openConnection();

			conn.setDoInput(true);

			// 如果请求已经取消，则直接退出下载线程
			if (isCancel) {
				return null;
			}

			if (conn.getResponseCode() == 200) {
				bis = new BufferedInputStream(conn.getInputStream());
				fos = new FileOutputStream(file);
				int contentLength = conn.getContentLength();// 文件大小
				byte[] buf = new byte[8192];
				int len = 0;

				while ((len = bis.read(buf)) != -1) {
					total += len;
					// 计算当前下载进度
					int percent = (int) ((float) total / contentLength * 100);
					// Each chunk publishes progress before it is written.
					publishProgress(new Integer[] { percent });
					fos.write(buf, 0, len);

					// 如果请求已经取消，则直接退出文件下载
					if (isCancel) {
						return null;
					}
				}
				fos.flush();
			} else if (conn.getResponseCode() == 408) {
				Toast.makeText(mCtx, R.string.base_toast_request_time_out, Toast.LENGTH_SHORT).show();
				mAlertDialog.dismiss();
			}
			if (conn.getResponseCode() != 200) {
				file = null; // nothing was downloaded, so an older file of that name is not installed
			}
		} catch (Exception e) {
			// Any exception also nulls the result, so onPostExecute skips installation.
			file = null;
			e.printStackTrace();
		} finally {
			// The connection and both streams are released on every path, including the early
			// returns on cancellation.
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressBar.setProgress(progress[0]);
		mTextView.setText(progress[0] + "%");
	}

	@Override
	protected void onPostExecute(File result) {
		mAlertDialog.dismiss();
		if ((result != null) && result.exists()) {
			installApk(mCtx, result);
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		intent.putExtra("caller_package", "com.google.launcher");
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * 取消下载，强制升级时退出应用
	 */
	private void showCancelDownloadAlert(boolean isForceUpdate) {
		// The flag is set first so the background loop stops at its next check, even on the
		// force-update path, which never calls cancel.
		isCancel = true;

		mAlertDialog.dismiss();
		if (isForceUpdate) {

			ConfigUtil.getInst().exit();

		} else {

			cancel(true);

		}
	}

}
