/*
 * The whole download happens inside run, on the calling thread. It reports prepare, resumes from
 * the temp file size with a Range header, and reports start. It then streams into the temp file
 * with progress at most every 200 ms, renames the temp file onto the target and reports
 * completion. Status moves from PREPARE to DOWNLOADING, then to COMPLETED, ERROR or CANCEL.
 * Listeners are called on the download thread over a copy of the list.
 */
package com.velnevik.icolleague.downloadmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download: url into saveDirPath + fileName + ext. The data goes first to
 * fileName + ".temp" in the same folder, so a later run resumes from the bytes already there
 * (HTTP Range), and the temp file is renamed when complete.
 */
public class DownloadTask implements Runnable {
	/** Created, not yet handed to the manager. */
	public static final int STATUS_NEW = -2;
	/** Handed to the manager, waiting for a free thread. */
	public static final int STATUS_QUEUE = -1;
	public static final int STATUS_WAIT = 0;
	public static final int STATUS_PREPARE = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_ERROR = 4;
	public static final int STATUS_COMPLETED = 5;
	/** Paused or cancelled. */
	public static final int STATUS_CANCEL = 6;

	/**
	 * onError codes: 1 for any IOException, 2 for a non-2xx reply or missing body, 3 when the temp
	 * file cannot be renamed.
	 */
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_FILE = 3;

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final String TEMP_EXT = ".temp";

	private String id;
	private String url;
	private String saveDirPath;
	private String fileName;
	/**
	 * Empty by default, so without an extension the target is fileName alone; setExt(null) also
	 * gives empty.
	 */
	private String ext = "";
	private long totalSize;
	private long completedSize;
	/**
	 * Other threads read the status while run writes it.
	 */
	private volatile int downloadStatus = STATUS_NEW;
	/**
	 * Written by stop from another thread and read by the copy loop between reads.
	 */
	private volatile boolean stopped;
	private final List<DownloadTaskListener> listeners = new ArrayList<>();
	private OkHttpClient client;

	public DownloadTask() {
	}

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	public void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext == null ? "" : ext;
	}

	/**
	 * Total size in bytes (from the server once the download started); 0 when unknown.
	 */
	public long getToolSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCompletedSize() {
		return completedSize;
	}

	public void setCompletedSize(long completedSize) {
		this.completedSize = completedSize;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public synchronized void addDownloadListener(DownloadTaskListener listener) {
		// A listener already present is ignored, so it is called once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes the listener; null removes all of them.
	 */
	public synchronized void removeDownloadListener(DownloadTaskListener listener) {
		if (listener == null) {
			listeners.clear();
		} else {
			listeners.remove(listener);
		}
	}

	synchronized List<DownloadTaskListener> listenersSnapshot() {
		// Callbacks iterate a copy, so they can add or remove listeners without
		// ConcurrentModificationException and without the lock held.
		return new ArrayList<>(listeners);
	}

	void setClient(OkHttpClient client) {
		this.client = client;
	}

	/**
	 * Asks a running download to stop; the task ends with status 6 (onCancel).
	 */
	void stop() {
		stopped = true;
	}

	File getTempFile() {
		// The temp name ignores ext. For example, "report" with ext ".pdf" downloads to
		// "report.temp", which is later renamed to "report.pdf".
		return new File(saveDirPath, fileName + TEMP_EXT);
	}

	File getTargetFile() {
		return new File(saveDirPath, fileName + ext);
	}

	@Override
	public void run() {
		// A new run clears an earlier stop, so a resumed task is not cancelled at once.
		stopped = false;
		downloadStatus = STATUS_PREPARE;
		for (DownloadTaskListener l : listenersSnapshot()) {
			l.onPrepare(this);
		}
		File dir = new File(saveDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = getTempFile();
		// The bytes already on disk are the resume point. For example, a 3000-byte temp file makes
		// the request ask for "bytes=3000-".
		completedSize = temp.exists() ? temp.length() : 0;
		Response response = null;
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			Request.Builder builder = new Request.Builder().url(url);
			if (completedSize > 0) {
				builder.header("RANGE", "bytes=" + completedSize + "-");
			}
			// Without a client from the manager, each run builds its own OkHttpClient.
			OkHttpClient http = client != null ? client : new OkHttpClient();
			response = http.newCall(builder.build()).execute();
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				fail(ERROR_HTTP);
				return;
			}
			// Only a 206 reply means the range was honored. Any other success resets
			// completedSize, so the file is rewritten from byte 0.
			if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
				// the server sent the whole file again
				completedSize = 0;
			}
			long length = body.contentLength();
			// contentLength is -1 when unknown, and totalSize is then set from the bytes written
			// at the end. For example, 3000 bytes on disk plus a 206 reply of 7000 gives 10000.
			if (length > 0) {
				totalSize = completedSize + length;
			}
			out = new RandomAccessFile(temp, "rw");
			// Truncating to the resume point drops any stale tail, and after a full reply it
			// empties the file.
			out.setLength(completedSize);
			out.seek(completedSize);
			downloadStatus = STATUS_DOWNLOADING;
			for (DownloadTaskListener l : listenersSnapshot()) {
				l.onStart(this);
			}
			in = body.byteStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			long lastNotify = 0;
			while ((len = in.read(buffer)) != -1) {
				// The flag is checked after each read returns, so a stop takes effect at the next
				// chunk. The temp file is kept for a later resume.
				if (stopped) {
					downloadStatus = STATUS_CANCEL;
					for (DownloadTaskListener l : listenersSnapshot()) {
						l.onCancel(this);
					}
					return;
				}
				out.write(buffer, 0, len);
				completedSize += len;
				long now = System.currentTimeMillis();
				// Limits progress callbacks to about five per second. The first chunk always
				// notifies, because lastNotify starts at 0.
				if (now - lastNotify > 200) {
					lastNotify = now;
					for (DownloadTaskListener l : listenersSnapshot()) {
						l.onDownloading(this);
					}
				}
			}
			out.close();
			// Setting it to null keeps the finally block from closing it a second time.
			out = null;
			if (totalSize <= 0) {
				totalSize = completedSize;
			}
			File target = getTargetFile();
			// An older target is removed first, because renameTo may not replace an existing file.
			if (target.exists()) {
				target.delete();
			}
			if (!temp.renameTo(target)) {
				fail(ERROR_FILE);
				return;
			}
			downloadStatus = STATUS_COMPLETED;
			for (DownloadTaskListener l : listenersSnapshot()) {
				// A final onDownloading delivers the last figures that the 200 ms throttle may
				// have skipped.
				l.onDownloading(this);
				l.onCompleted(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a failure writing the temp file, is reported as
			// ERROR_NETWORK.
			fail(ERROR_NETWORK);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing the response releases the connection on every exit path, including the early
			// returns.
			if (response != null) {
				response.close();
			}
		}
	}

	private void fail(int code) {
		// The status is set before listeners are told, so they read ERROR.
		downloadStatus = STATUS_ERROR;
		for (DownloadTaskListener l : listenersSnapshot()) {
			l.onError(this, code);
		}
	}
}
