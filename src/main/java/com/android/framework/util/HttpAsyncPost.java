/*
 * Runs a caller's blocking request off the calling thread and hands the result back on the
 * Handler's thread. post submits TaskListener.callPost to a two-thread pool; its HttpData, or null
 * if it throws, travels in a Bundle with the listener in Message.obj to resultHandler, which calls
 * callBack. resultHandler is built when the class is first initialized, so that must happen on a
 * thread with a Looper, and callBack then runs on that thread.
 */
package com.android.framework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpAsyncPost {
	private static Executor executor = Executors.newFixedThreadPool(2);
	private static final String DATA_KEY = "key";
	private static String TAG = "HttpAsyncPost";
	private static final int RETRY_LIMIT = 7;

	// 关闭线程池
	private static void shutdownExecutor() {
		if (executor != null) {
			if (executor instanceof ExecutorService) {
				ExecutorService executorService = (ExecutorService) executor;
				if (!executorService.isShutdown()) {
					executorService.shutdown();
				}
				executor = null;
			}
		}
	}

	public static void post(final TaskListener listener) {
		// executor is null only after shutdownExecutor, so a fresh two-thread pool is created on
		// demand.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(2);
		}
		executor.execute(new Runnable() {
			public void run() {
				HttpData httpData = null;
				try {
					httpData = listener.callPost();
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable(DATA_KEY, httpData);
				msg.setData(data);
				msg.obj = listener;
				resultHandler.sendMessage(msg);
			}
		});
	}

	private static final Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			HttpAsyncPost.TaskListener listener = (HttpAsyncPost.TaskListener) msg.obj;
			Bundle data = msg.getData();
			HttpData httpData = (HttpData) data.get(DATA_KEY);
			if (listener != null) {
				listener.callBack(httpData);
			}
		}
	};

	public interface TaskListener {
		HttpData callPost();

		void callBack(HttpData result);
	}
}
