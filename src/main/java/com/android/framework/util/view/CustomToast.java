/*
 * Shows a toast with a caller-supplied view and keeps it on screen longer than a single toast
 * duration. A setText overload prepares the view and gravity. showToast posts a runnable on the
 * main looper that shows the toast and reposts itself every 3 seconds. A background thread then
 * calls stopToast after the requested time, which drops the pending repost and cancels the toast.
 * A setText call must come before showToast, because the runnable uses the toast field directly.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    protected Context context;
	protected Toast toast = null;
	protected Handler handler = null;
	protected int postion;
	private int duration = Toast.LENGTH_LONG;

	/**
	 * Each show lasts at most one toast duration, so re-showing every 3000 ms keeps it visible. It
	 * stops only when stopToast removes this callback.
	 */
	protected Runnable toastThread = new Runnable() {

		public void run() {
			toast.setGravity(postion, 0, 0);  
		    toast.show();

			handler.postDelayed(toastThread,  3000);
		}
	};
	
	public CustomToast(Context context) {
		this.context = context;
		// The main looper makes the runnable, and the toast calls inside it, run on the UI thread
		// even when this object is built on another thread.
		handler = new Handler(this.context.getMainLooper());
	}
	
	/**
	 * 用自定义的View创建Toast
	 * @param view
	 */
	public void setText(View view, int postion) {
		// The toast is created once and reused. Later calls only swap its view and position.
		if(toast == null) 
			toast = new TipsToast(this.context);
		toast.setView(view);
		this.postion = postion;
	}
	
	/**
	 * 使用自定义的Toast布局
	 * @param msg
	 * @param id
	 * @param position
	 */
	public void setText(String msg, int id, int position) {
		if(toast == null) 
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		
		LayoutInflater inflater = 
		    	LayoutInflater.from(context);
		
		View view = inflater.inflate(id, null);

		// The root of the inflated layout must itself be a TextView, or this cast throws
		// ClassCastException.
		TextView tv= (TextView)view;
		this.postion = position;
		tv.setText(msg);
		toast.setView(view);
	}
	
	/**
	 * 使用自定义的Toast布局
	 * @param msg
	 * @param viewId TextView的Id
	 * @param layoutId 参考的toast布局的id
	 * @param position
	 */
	public void setText(String msg, int viewId, int layoutId, int position) {
		if(toast == null) 
			toast = new TipsToast(this.context);
		
		LayoutInflater inflater = 
		    	LayoutInflater.from(context);
		
		View view = inflater.inflate(layoutId, null);

		// viewId must name a TextView inside the inflated layout. If no such view exists,
		// findViewById returns null and setText throws.
		TextView tv= (TextView)view.findViewById(viewId);
		this.postion = position;
		tv.setText(msg);
		toast.setView(view);
	}
	
	/**
	 * 显示Toast
	 * @param value 显示时长，单位毫秒
	 */
	public void showToast(final long value) {
		handler.post(toastThread);
		// The wait runs on its own thread so the caller is not blocked. If that thread is
		// interrupted, the toast stops early.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(value);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stopToast();
			}
		}.start();
	}
	
	/**
	 * 停止显示Toast
	 */
	public void stopToast() {
		// Removing the callback first stops a pending repost from showing the toast again after it
		// is cancelled.
		handler.removeCallbacks(toastThread);
		if(toast != null)
			toast.cancel();
	}
}
