/*
 * Runs caller-supplied HTTP work on a shared pool of 6 threads and delivers the result on the
 * Looper that resultHandler was bound to when the class was initialized. post queues a Runnable
 * that calls callPost. The Runnable puts the HttpData (null on exception) in a Message with the
 * listener as obj, and handleMessage then calls callBack on that same listener.
 */
package com.android.framework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 查询，自定义线程池，限制最大线程数为6
 */
public class QueryHttpAsync {
	// 默认重试次数
	private static final int DEFAULT_RETRY_LIMIT = 7;

	private static String LOG_TAG = "QueryAsyncPost";

	/**
	 * 定义线程池
	 */
	private static Executor threadPool = Executors.newFixedThreadPool(6);

	public interface QueryTaskListener {

		/**
		 * 这个回调函数在线程池中被调用,所以这个函数不要直接更新UI 当UI回调函数调用之前调用
		 *
		 * @return HttpData
		 */
		public HttpData callPost();

		/**
		 * 当调用callPost返回HttpData对象之后会回调这个方法，这个方法在UI线程中执行，所以可以在这个函数里更新UI
		 *
		 * @param httpResponse
		 */
		public void callBack(HttpData httpResponse);

	}

	/**
	 * 结果返回Hander
	 */
	private static final Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			QueryTaskListener taskListener = (QueryTaskListener) msg.obj;
			HttpData result = (HttpData) msg.getData().get(RESULT_KEY);
			if (taskListener != null)
				taskListener.callBack(result);
		}

	};

	private static final String RESULT_KEY = "key";

	public static void post(final QueryTaskListener paramTaskListener) {

		// threadPool becomes null only through shutdownPool; post then builds a new pool of 6.
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(6);
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HttpData httpResponse = null;
				try {
					httpResponse = paramTaskListener.callPost();
				} catch (Exception e) {
					// After a callPost exception is logged, the listener still receives callBack
					// with a null result.
					Log.e(LOG_TAG, String.valueOf(e.getMessage()));
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable(RESULT_KEY, httpResponse);
				msg.setData(data);
				msg.obj = paramTaskListener;
				resultHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 关闭线程池
	 */
	private static void shutdownPool() {
		if (threadPool != null) {
			// The cast holds because the field only ever gets pools from
			// Executors.newFixedThreadPool. shutdown lets already queued tasks finish.
			ExecutorService pool = (ExecutorService) threadPool;
			if (!pool.isShutdown())
				pool.shutdown();
			threadPool = null;
		}
	}

}
