package com.velsafen.xiaobai.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 首页广告轮播：只保留当前位置及前后各一个子View，滑动或定时切换到下一张，
 * 指示器收到的是当前位置对实际图片张数取余后的下标
 */
public class AdvistViewFlow extends Workspace {

	private Adapter mAdapter;
	/** 实际图片张数 */
	private int mSideBuffer = 1;
	/** 当前显示的适配器位置 */
	private int mCurrentAdapterIndex = 0;
	/** 自动切换间隔（毫秒） */
	private long timeSpan = 3000;
	private boolean isAutoFlow = false;
	private Handler handler = new Handler();

	private Runnable autoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > mCurrentScreen + 1) {
				snapToScreen(mCurrentScreen + 1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public AdvistViewFlow(Context context) {
		super(context);
	}

	public AdvistViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	/** 实际图片张数，指示器的下标按它取余 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** 跳到适配器的某个位置 */
	public void setSelection(int position) {
		mCurrentAdapterIndex = position;
		resetViews();
		if (mIndicator != null && mSideBuffer > 0) {
			mIndicator.onScreenChanged(getChildAt(mCurrentScreen), mCurrentAdapterIndex % mSideBuffer);
		}
	}

	/** 开始自动轮播 */
	public void startAutoFlowTimer() {
		isAutoFlow = true;
		handler.removeCallbacks(autoFlowRunnable);
		handler.postDelayed(autoFlowRunnable, timeSpan);
	}

	private void resetViews() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		int last = Math.min(count - 1, mCurrentAdapterIndex + 1);
		for (int i = first; i <= last; i++) {
			addView(mAdapter.getView(i, null, this), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setCurrentScreen(mCurrentAdapterIndex - first);
	}

	@Override
	protected void onScreenChanged(final int whichScreen) {
		// 滑动结束后以新的位置为中心重新取前后的子View（在绘制之后进行）
		post(new Runnable() {
			@Override
			public void run() {
				int first = Math.max(0, mCurrentAdapterIndex - 1);
				setSelection(first + whichScreen);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoFlow) {
			handler.removeCallbacks(autoFlowRunnable);
			handler.postDelayed(autoFlowRunnable, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoFlowRunnable);
	}
}
