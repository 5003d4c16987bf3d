/*
 * Keeps one focus frame in its own sub-panel window and moves it to a screen rectangle, either at
 * once or through a short linear animation driven by Handler callbacks. activate must be called
 * first to supply the context, window manager and handler. initFocusWidget then builds the frame
 * window on first use. Every move ends in updateFocusViewLayout, which applies the window params
 * and records them as the start of the next animation, so each move begins wherever the frame last
 * was. destroy removes the window and clears the singleton.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 焦点框管理类，在窗口上绘制一个可平滑移动的焦点矩形框
 */

public class FocusViewManager {
	/**
	 * destroy sets this back to null, so the next intance() call builds a fresh manager that needs
	 * activate again.
	 */
	static FocusViewManager instance = null;

	/**获取FocusViewManger的单例对象*/
	public static FocusViewManager intance() {
		if(instance == null) {
			instance = new FocusViewManager();
		}
		return instance;
	}
	
	/**
	 * 默认上下文，需要在程序启动时激活
	 */
	protected Context context;
	protected Handler handler;
	protected WindowManager windowManager;
	protected View focusWidget;
	protected LayoutParams windowLayoutParams;

	protected boolean isSmooth = true;
	
	View target;
	
	/**
	 * The Handler binds to the calling thread's looper, so animation frames run on that thread.
	 * Resetting thickness to 0 makes the frame match the target bounds exactly.
	 */
	public void activate(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.context = context;
		this.thickness = 0;
		handler = new Handler();
	}

	/**
	 * Derives the duration from the larger absolute offset in pixels, read as milliseconds and
	 * clamped to 200–300, then sets a constant velocity per axis. Example: moving from (100,100)
	 * to (500,150) gives deltas 400 and 50 and a maxDelta of 400. The duration clamps to 300 ms,
	 * and the velocities come out at 1333.3 and 166.7 px/s.
	 */
	protected void computeAnimAccel() {
		int deltaX = mToTrackX - mFromTrackX;
		int deltaY = mToTrackY - mFromTrackY;
		int maxDelta = maxDelta(new int[] { deltaX, deltaY });
		Log.v("focus", "maxDelta is " + maxDelta);
		float durationSecond = (maxDelta <= 200.0f ? 200.0f : maxDelta);
		durationSecond = (durationSecond > 300.0f ? 300.0f : durationSecond);
		mAnima_duration = (int) durationSecond;
		durationSecond /= 1000.0f;
		mAnimVelocityX = deltaX / durationSecond;
		mAnimVelocityY = deltaY / durationSecond;
		Log.v("anim", "deltaX is " + deltaX + "deltaY is " + deltaY + " mAnimAccelX is " + mAnimVelocityX + " mAnimAccely is " + mAnimVelocityY);
		mAnimX = mFromTrackX;
		mAnimY = mFromTrackY;
	}
	
	/**
	 * The pending frame is removed before the window, so no later callback touches a removed view.
	 */
	public void destroy() {
		if (handler != null) {
			handler.removeCallbacks(oneFrmaeOfAnimation);
		}
		if (focusWidget != null) {
			windowManager.removeView(focusWidget);
		}
		focusWidget = null;
		instance = null;
	}
	
	/**
	 * 隐藏焦点框
	 */
	public void dismissFocus() {
		// Without a window or its params there is nothing to update, so the call returns quietly.
		if (focusWidget == null || windowLayoutParams == null) {
			return;
		}
		// Hiding shrinks the window to 0×0 at the last position instead of removing it. That zero
		// size is also recorded as the current size.
		updateFocusViewLayout(mFromTrackX, mFromTrackY, 0, 0);
	}
	
	/**
	 * The interval is the gap between scheduled frame times, which is always 16 ms, so each frame
	 * moves velocity × 0.016 s no matter when it actually ran. Example: at 1333.3 px/s, x goes
	 * from 100 to 121, because the int field truncates the sum.
	 */
	protected void incrementAnim() {
		long timeDiff = mCurrAnimTime - mLastAnimTime;
		float sInterval = timeDiff / 1000.0f;
		mAnimX += mAnimVelocityX * sInterval;
		mAnimY += mAnimVelocityY * sInterval;
		mAnimT += sInterval;
		mLastAnimTime = mCurrAnimTime;
		mFrameCount++;
	}

	/**
	 * The window is built only once. Its params make it a sub-panel that never takes key focus,
	 * keeps the screen on and may extend past the screen edges. Top-left gravity makes x and y
	 * absolute pixel offsets. Without a window manager the view is created but not added.
	 */
	protected void initFocusWidget() {
		if (focusWidget == null) {
			focusWidget = new FocusView(context);
			windowLayoutParams = new LayoutParams();
			windowLayoutParams.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL;
			windowLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowLayoutParams.format = PixelFormat.RGBA_8888;
			if (windowManager != null) {
				windowManager.addView(focusWidget, windowLayoutParams);
			}
			focusWidget.setPadding(thickness, thickness, thickness, thickness);
		} else if (windowLayoutParams == null) {
			// a view from initFocusWidget(View) moves with the window params it was attached with
			windowLayoutParams = (LayoutParams) focusWidget.getLayoutParams();
		}
	}

	/**
	 * 使用外部传入的View作为焦点框
	 * @param focusWidget
	 */
	public void initFocusWidget(View focusWidget) {
		// This view replaces the built-in frame. On the next internal initFocusWidget call, its
		// window params are read from the view, so it must already be attached with
		// WindowManager.LayoutParams. Params that were already built are kept as they are.
		this.focusWidget = focusWidget;
	}

	/**
	 * Returns the largest absolute value, or -1 for an empty array.
	 */
	protected int maxDelta(int[] values) {
		int maxDel = -1;
		for (int v = 0; v < values.length; v++) {
			int absV = Math.abs(values[v]);
			if (absV > maxDel) {
				maxDel = absV;
			}
		}
		return maxDel;
	}

	/**
	 * Clears only the progress counters and keeps the from position, so the next animation starts
	 * where the frame last stopped.
	 */
	protected void resetAnim() {
		mAnimX = 0;
		mAnimY = 0;
		mAnimT = 0.0F;
		mFrameCount =  0;
		mLastAnimTime = 0;
		mCurrAnimTime = 0;
	}

	/**
	 * @category <li>设置是否开启焦点框平滑移动功能</li>
	 * 
	 */
	public void setSmooth(boolean isSmooth) {
		this.isSmooth = isSmooth;
	}

	/**
	 * @category <li>显示一个自定义位置，大小和焦点图片的焦点框</li> <li>
	 * 开启平滑移动时以动画方式移动焦点框 </li>
	 * @param x 窗体的x坐标
	 * @param y 窗体的y坐标
	 * @param focusImage 要显示的焦点图片
	 */
	public void showFocus(int x, int y, int width, int height,
			Drawable focusImage) {
		// With smoothing off, the frame jumps straight to the target.
		if (!isSmooth) {
			showFocusImmediate(x, y, width, height);
		} else {
			initFocusWidget();
			resetAnim();
			// The target grows by thickness on each side so the frame surrounds the view. With
			// thickness 0 it matches the view exactly.
			mToTrackX = x - thickness;
			mToTrackY = y - thickness;
			mToWidth = width + thickness * 2;
			mToHeight = height + thickness * 2;
			startAnimation();
		}
	}

	/**
	 * focusImage is a resource id resolved through the activated context. x and y are used as
	 * given, and only the size comes from target.
	 */
	public void showFocus(int x, int y, View target, int focusImage) {
		showFocus(x, y, target.getWidth(), target.getHeight(), context
				.getResources().getDrawable(focusImage));
	}
	
	/**
	 * 按target在屏幕上的位置和大小显示焦点框
	 * @param target
	 */
	public void showFocus(View target) {
		if(target != null) {
			this.target = target;
			int[] screen = new int[2];
			// Screen coordinates suit the frame window, whose top-left gravity takes x and y as
			// absolute offsets.
			this.target.getLocationOnScreen(screen);
			Log.v("focus", "View x is " + screen[0] + " y is " + screen[1]);
			showFocus(screen[0], screen[1], this.target.getWidth(), this.target.getHeight(), null);
		}
	}

	/**
	 * Reads target's position when it runs, not when it is posted. target must already be set by
	 * showFocus or showFocusImmediate, or run throws NullPointerException.
	 */
	Runnable showFocusAfterScroll = new Runnable() {
		
		@Override
		public void run() {
			int[] screen = new int[2];
			target.getLocationOnScreen(screen);
			Log.v("focus", "View x is " + screen[0] + " y is " + screen[1]);
			showFocus(screen[0], screen[1], target.getWidth(), target.getHeight(), null);
		}
	};
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void showFocusImmediate(int x, int y, int width, int height) {
		initFocusWidget();
		int newWidth = thickness * 2 + width;
		int newHeight = thickness * 2 + height;
		updateFocusViewLayout(x - thickness, y - thickness, newWidth, newHeight);
	}
	
	/**
	 * 重载显示焦点框方法
	 * @param target
	 */
	public void showFocusImmediate(View target) {
		if(target != null) {
			this.target = target;
			int[] screen = new int[2];
			this.target.getLocationOnScreen(screen);
			Log.v("focus", "View x is " + screen[0] + " y is " + screen[1]);
			showFocusImmediate(screen[0], screen[1], this.target.getWidth(), this.target.getHeight());
		}
	}
	
	/**
	 * Frames are posted at absolute uptime slots 16 ms apart, starting one frame from now, so a
	 * late handler does not shift later slots.
	 */
	protected void startAnimation() {
		
		Log.v("anim", "开始动画，此时 fromX is " + mFromTrackX + " fromY is " + mFromTrackY);
		
		computeAnimAccel();
		mLastAnimTime = SystemClock.uptimeMillis();
		mCurrAnimTime = mLastAnimTime + ONE_FRAME_TIME;
		handler.postAtTime(oneFrmaeOfAnimation, mCurrAnimTime);
	}

	// ---------动画变量-----------

	float mAnimT = 0.0F;

	float mAnimVelocityX = 1000.0F;
	float mAnimVelocityY = 1000.0F;

	int mAnimX = 0;
	int mAnimY = 0;

	/**
	 * Only a default value, because computeAnimAccel sets it to 200–300 ms before each run.
	 */
	int mAnima_duration = 150;

	boolean mAnimating = false;

	long mCurrAnimTime = 0;
	int mFrameCount = 0;

	int mFromHeight = 0;
	/**
	 * The from fields hold the last position and size written by updateFocusViewLayout, and they
	 * are the start of the next animation.
	 */
	int mFromTrackX = 0;
	int mFromTrackY = 0;
	int mFromWidth = 0;

	long mLastAnimTime = 0;
	int mLastScrollX = 0;

	int mToHeight = 0;
	int mToTrackX = 0;
	int mToTrackY = 0;
	int mToWidth = 0;
	// ---------动画变量-----------

	public static final int ONE_FRAME_TIME = 16;
	public static final int THICKNESS = 0;

	/**
	 * Margin added around the target on each side. activate sets it to 0.
	 */
	int thickness = 0;

	/**
	 * Each frame moves the window to the animated point at the final size, so only position is
	 * interpolated. Posting stops once elapsed time reaches the duration minus one frame, and the
	 * frame then snaps to the exact target to remove truncation error. Example: with 300 ms, frame
	 * 18 brings mAnimT to 288 ms, which is not below 284, so it ends after 18 frames.
	 */
	Runnable oneFrmaeOfAnimation = new Runnable() {
		public void run() {
			incrementAnim();
			updateFocusViewLayout(mAnimX, mAnimY, mToWidth, mToHeight);
			if (mAnimT * 1000.0F < mAnima_duration - ONE_FRAME_TIME) {
				mCurrAnimTime += ONE_FRAME_TIME;
				handler.postAtTime(oneFrmaeOfAnimation, mCurrAnimTime);
			} else {
				updateFocusViewLayout(mToTrackX, mToTrackY, mToWidth, mToHeight);
				Log.d("anim", "动画结束，所用时间 is " + mAnimT * 1000.0F + "一共" + mFrameCount + "帧");
			}
		}
	};

	/**
	 * @category 根据矩形，更新焦点矩形框的大小
	 * @param x
	 * @param y
	 * @param jWidth
	 * @param jHeight
	 */
	public void updateFocusViewLayout(int x, int y, int jWidth, int jHeight) {
		// initFocusWidget and activate must have run first, since windowLayoutParams, focusWidget
		// and windowManager are used directly.
		windowLayoutParams.x = x;
		windowLayoutParams.y = y;
		windowLayoutParams.width = jWidth;
		windowLayoutParams.height = jHeight;

		windowManager.updateViewLayout(focusWidget, windowLayoutParams);

		// Recording the applied values lets a new showFocus start from here, even from partway
		// through a running animation.
		mFromTrackX = windowLayoutParams.x;
		mFromTrackY = windowLayoutParams.y;
		mFromWidth = windowLayoutParams.width;
		mFromHeight = windowLayoutParams.height;
	}

}
