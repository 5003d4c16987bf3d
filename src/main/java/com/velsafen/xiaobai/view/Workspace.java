package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动切换的多屏容器：每个子View占一屏，松手后滑到最近的一屏，
 * 滑动和换屏通过FlowIndicator通知出去
 */
public class Workspace extends ViewGroup {

	private static final int INVALID_SCREEN = -1;
	/** 超过该速度（像素/秒）直接滑到相邻一屏 */
	private static final int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	protected int mCurrentScreen = 0;
	private int mNextScreen = INVALID_SCREEN;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mMaximumVelocity;
	protected FlowIndicator mIndicator;

	public Workspace(Context context) {
		this(context, null);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setWorkspace(this);
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/** 直接跳到某一屏，不带动画 */
	public void setCurrentScreen(int whichScreen) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mNextScreen = INVALID_SCREEN;
		mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	/** 带动画滑到某一屏，滑完后回调onScreenChanged */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth == 0) {
			return;
		}
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	/** 换屏完成，通知指示器 */
	protected void onScreenChanged(int whichScreen) {
		if (mIndicator != null) {
			mIndicator.onScreenChanged(getChildAt(whichScreen), whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			onScreenChanged(mCurrentScreen);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null) {
			mIndicator.onWorkspaceScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentScreen * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// 横向移动超过touchSlop且大于纵向移动，才当作换屏
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				final int yDiff = (int) Math.abs(y - mLastMotionY);
				if (xDiff > mTouchSlop && xDiff > yDiff) {
					mTouchState = TOUCH_STATE_SCROLLING;
					mLastMotionX = x;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				break;
			default:
				break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final float x = ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int maxScrollX = (getChildCount() - 1) * getWidth();
				final int scrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(scrollX, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mTouchState = TOUCH_STATE_REST;
				break;
			default:
				break;
		}
		return true;
	}
}
