/*
 * Downloads an XML configuration on a background thread by POSTing an empty form to the URL given
 * as the task's first parameter. The response body is written to init-android.xml in the app's
 * files directory, and then that file is parsed and a local broadcast flagged initChange is sent.
 * Saving runs before parsing inside doInBackground, so the parser reads the newly written file. A
 * non-success status or an IOException skips both steps, and the task's result is always null.
 */
package com.velnevik.icolleague2.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadInitTask extends AsyncTask<String, Void, InputStream> {

	public OkHttpClient okHttpClient;
	public Context mContext;

	public DownLoadInitTask(Context context) {
		okHttpClient = ICHttpClient.getInstance().getClient();
		mContext = context;
	}

	@Override
	protected void onPostExecute(InputStream is) {
	}

	@Override
	protected InputStream doInBackground(String... params) {
		// Only params[0] is read, so execute must be given at least one URL.
		String url = params[0];
		Request.Builder requstBuiler = new Request.Builder();
		okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
		requstBuiler.url(url);
		requstBuiler.post(builder.build());
		Request okHttpRequest = requstBuiler.build();
		Call call = okHttpClient.newCall(okHttpRequest);
		InputStream is = null;
		Response response = null;
		try {
			// execute blocks until the reply arrives, which is allowed here because doInBackground
			// runs off the main thread.
			response = call.execute();
			if (!response.isSuccessful()) {
				return null;
			}
			is = response.body().byteStream();
            // save reads the body to its end before finally closes the response; saveAssetsConfig
            // is reached only if save did not throw.
            save(mContext, is);
            saveAssetsConfig(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		
		return null;
	}


    // 将下载的数据保存至/data/data/包名/files/init-android.xml文件中
    public void save(Context context, InputStream is) throws IllegalArgumentException, IllegalStateException, IOException {
        // 将业务中心获取的xml保存在本地
        File file = new File(context.getFilesDir(), "init-android.xml");
        // Bytes go to a temporary file first, so a download that fails midway leaves the existing
        // init-android.xml as it was.
        File tmpFile = new File(context.getFilesDir(), "init-android.xml.tmp");

        FileOutputStream outStream = new FileOutputStream(tmpFile);
        try {
        byte[] buffer = new byte[1024];
        int len;
        int count = 0;
        while (true) {
            count++;
            len = is.read(buffer);
            if (len == -1) {
                break;
            }

            // read may fill fewer than 1024 bytes, so only the first len bytes are written.
            outStream.write(buffer, 0, len);
        }
        outStream.flush();
        } finally {
            outStream.close();
        }
        if (file.exists()) {
            file.delete();
        }
        if (!tmpFile.renameTo(file)) {
            throw new IOException("Could not replace init-android.xml");
        }

        //is 文件已经读取完毕
    }

    // 解析配置文件并广播配置变更
    private void saveAssetsConfig(Context context) {
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        parseXmlFile.parseXml(context);
        Intent intent = new Intent(Constants.getSessionTimeOutReceiverAction(context));
        intent.putExtra("initChange", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
