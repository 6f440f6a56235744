/*
 * Posts runnables to the main thread's looper after a delay.
 */
package com.solrolor.eservice.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上延时执行任务
 */
public class TaskExecutor {

	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

	private TaskExecutor() {
	}

	public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
		// A delay of 0 still queues the task behind the messages already waiting rather than
		// running it at once.
		UI_HANDLER.postDelayed(task, delayMillis);
	}
}
