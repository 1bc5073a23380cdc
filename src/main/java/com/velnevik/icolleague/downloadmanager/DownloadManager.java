package com.velnevik.icolleague.downloadmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;

/**
 * Runs DownloadTasks, at most three at a time, and keeps them by id so a screen can find a
 * running task again (getTaskById) and attach its listener.
 */
public class DownloadManager {
	private static final int MAX_RUNNING = 3;
	private static DownloadManager instance;

	private final Context context;
	private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
	private final Map<String, Future<?>> futures = new LinkedHashMap<>();
	private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
	private final OkHttpClient client = new OkHttpClient();

	protected DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * Queues the task (an earlier task with the same id is replaced). A task already completed
	 * is not run again.
	 */
	public synchronized void addDownloadTask(DownloadTask task) {
		if (task == null || task.getId() == null) {
			return;
		}
		DownloadTask old = tasks.get(task.getId());
		if (old == task && (task.getDownloadStatus() == DownloadTask.STATUS_PREPARE
				|| task.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING
				|| task.getDownloadStatus() == DownloadTask.STATUS_QUEUE)) {
			return;
		}
		if (old != null && old != task) {
			old.stop();
		}
		tasks.put(task.getId(), task);
		if (task.getDownloadStatus() == DownloadTask.STATUS_COMPLETED && task.getTargetFile().exists()) {
			return;
		}
		task.setClient(client);
		task.setDownloadStatus(DownloadTask.STATUS_QUEUE);
		futures.put(task.getId(), executor.submit(task));
	}

	/**
	 * Queues the task with the listener attached.
	 *
	 * @param flag reserved; the callers pass 0
	 */
	public void addDownloadTask(DownloadTask task, DownloadTaskListener listener, int flag) {
		if (task == null) {
			return;
		}
		task.addDownloadListener(listener);
		addDownloadTask(task);
	}

	public synchronized DownloadTask getTaskById(String id) {
		return id == null ? null : tasks.get(id);
	}

	/**
	 * The tasks waiting or running.
	 */
	public synchronized List<DownloadTask> getCurrentTaskList() {
		List<DownloadTask> list = new ArrayList<>();
		for (DownloadTask t : tasks.values()) {
			int s = t.getDownloadStatus();
			if (s == DownloadTask.STATUS_QUEUE || s == DownloadTask.STATUS_WAIT
					|| s == DownloadTask.STATUS_PREPARE || s == DownloadTask.STATUS_DOWNLOADING) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * Stops the task with this id and forgets it. A task that had not started yet gets onCancel
	 * here; a running one when its thread notices.
	 */
	public synchronized void cancel(String id) {
		DownloadTask task = tasks.remove(id);
		Future<?> future = futures.remove(id);
		if (task == null) {
			return;
		}
		task.stop();
		if (future != null && future.cancel(false)) {
			task.setDownloadStatus(DownloadTask.STATUS_CANCEL);
			for (DownloadTaskListener l : task.listenersSnapshot()) {
				l.onCancel(task);
			}
		}
	}

	public void cancel(DownloadTask task) {
		if (task != null) {
			cancel(task.getId());
		}
	}

	/**
	 * Starts again a known task that is not running; it continues from its temp file.
	 */
	public synchronized void resume(String id) {
		DownloadTask task = tasks.get(id);
		if (task == null) {
			return;
		}
		int s = task.getDownloadStatus();
		if (s == DownloadTask.STATUS_QUEUE || s == DownloadTask.STATUS_PREPARE || s == DownloadTask.STATUS_DOWNLOADING) {
			return;
		}
		task.setClient(client);
		task.setDownloadStatus(DownloadTask.STATUS_QUEUE);
		futures.put(id, executor.submit(task));
	}

	public void removeDownloadListener(DownloadTask task, DownloadTaskListener listener) {
		if (task != null && listener != null) {
			task.removeDownloadListener(listener);
		}
	}
}
