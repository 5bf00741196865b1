/*
 * Base AsyncTask for the app's background work, with a helper that runs tasks on the shared thread
 * pool instead of the serial default.
 */
package me.tangle.application.thread;

import android.os.AsyncTask;

/**
 * AsyncTask base of the app's tasks. flashExecute runs tasks in parallel, so a slow request does
 * not hold back the others.
 */
public abstract class FlashTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Does nothing and returns null. Subclasses override it with their work.
	 */
	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	/**
	 * Starts the task on the parallel executor. Call it on the main thread.
	 */
	@SafeVarargs
	public static <P> void flashExecute(FlashTask<P, ?, ?> task, P... params) {
		// As with any AsyncTask, one instance can run only once, and executing it again throws
		// IllegalStateException.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
