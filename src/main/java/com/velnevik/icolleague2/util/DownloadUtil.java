/*
 * Fetches one URL asynchronously through the shared OkHttpClient and streams the response body
 * into saveDir/fileName. While bytes arrive it reports progress in percent, then calls
 * onDownloadSuccess with the written file or onDownloadFailed with the exception. get() hands out
 * the single instance, so every download shares one client with its connection pool and
 * dispatcher.
 */
package com.velnevik.icolleague2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to dir/name with OkHttp, reporting the progress in percent. The callbacks run
 * on OkHttp's worker thread.
 */
public class DownloadUtil {
	/**
	 * Created lazily inside the synchronized get(), so two threads calling it first at the same
	 * time still end up with one instance.
	 */
	private static DownloadUtil downloadUtil;
	private final OkHttpClient okHttpClient;

	public static synchronized DownloadUtil get() {
		if (downloadUtil == null) {
			downloadUtil = new DownloadUtil();
		}
		return downloadUtil;
	}

	private DownloadUtil() {
		okHttpClient = new OkHttpClient();
	}

	public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
		Request request = new Request.Builder().url(url).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onDownloadFailed(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				InputStream is = null;
				FileOutputStream fos = null;
				byte[] buf = new byte[2048];
				try {
					// A non-2xx status or a missing body is turned into an IOException, so the
					// catch below reports it through onDownloadFailed the same way as a network
					// error.
					if (!response.isSuccessful() || response.body() == null) {
						throw new IOException("download failed: HTTP " + response.code());
					}
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, fileName);
					is = response.body().byteStream();
					// This is -1 when the server sends no length; the total > 0 check then skips
					// progress instead of dividing by it.
					long total = response.body().contentLength();
					fos = new FileOutputStream(file);
					long sum = 0;
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						sum += len;
						if (total > 0) {
							// Float arithmetic keeps integer division from giving 0 until the last
							// chunk; for example, 1024 of 4096 bytes gives 0.25 * 100 = 25.
							listener.onDownloading((int) (sum * 1.0f / total * 100));
						}
					}
					fos.flush();
					listener.onDownloadSuccess(file);
				} catch (Exception e) {
					listener.onDownloadFailed(e);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Closing the Response on every path, success or failure, gives its connection
					// back to the client's pool.
					response.close();
				}
			}
		});
	}

	public interface OnDownloadListener {
		void onDownloadSuccess(File file);

		void onDownloading(int progress);

		void onDownloadFailed(Exception e);
	}
}
