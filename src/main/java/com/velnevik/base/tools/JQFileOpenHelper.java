package com.velnevik.base.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;

/**
 * Opens a file with a viewer app chosen by its MIME type (through the app's FileProvider
 * "<package>.fileprovider" on Android 7 and later); a toast when no app can open it.
 */
public class JQFileOpenHelper {

	public static void open(Context context, File file) {
		if (context == null || file == null || !file.exists()) {
			if (context != null) {
				Toast.makeText(context, R.string.shared_toast_file_not_exist, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, FileUtil.getMIMEType(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.shared_toast_no_app_open_file, Toast.LENGTH_SHORT).show();
		}
	}
}
