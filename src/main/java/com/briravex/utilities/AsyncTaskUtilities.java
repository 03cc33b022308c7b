package com.briravex.utilities;

import android.os.AsyncTask;

/** Utilities to run asynchronous tasks
 */

public class AsyncTaskUtilities {
	/**
	 * Runs the task on the thread pool, so several tasks of the app may run at the same time
	 * instead of one after another.
	 */
	public static <Progress, Result> void execute(AsyncTask<Void, Progress, Result> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
