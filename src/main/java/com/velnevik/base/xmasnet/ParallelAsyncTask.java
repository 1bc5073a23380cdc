package com.velnevik.base.xmasnet;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask-like task whose background parts run in parallel on a shared thread pool (several
 * downloads at once), with the callbacks on the main thread: onPreExecute, doInBackground,
 * onProgressUpdate (through publishProgress), then onPostExecute, or onCancelled after cancel().
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final AtomicBoolean cancelled = new AtomicBoolean(false);
	private volatile Future<?> future;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * Marks the task cancelled (onCancelled replaces onPostExecute); with mayInterruptIfRunning
	 * the background thread is interrupted too.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		Future<?> f = future;
		return f == null || f.cancel(mayInterruptIfRunning);
	}

	@SafeVarargs
	public final ParallelAsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} finally {
					finish(result);
				}
			}
		});
		return this;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	private void finish(final Result result) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled(result);
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
