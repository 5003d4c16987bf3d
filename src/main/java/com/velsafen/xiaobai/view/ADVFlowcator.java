package com.velsafen.xiaobai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器：共mCount个点，当前一张为白色实心点
 */
public class ADVFlowcator extends View implements FlowIndicator {

	private int mCount = 0;
	private int mCurrent = 0;
	private float radius;
	private float spacing;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ADVFlowcator(Context context) {
		this(context, null);
	}

	public ADVFlowcator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = DensityUtil.dip2px(context, 3);
		spacing = DensityUtil.dip2px(context, 6);
		mPaintActive.setColor(Color.WHITE);
		mPaintInactive.setColor(Color.parseColor("#88888888"));
	}

	/** 圆点个数，即实际图片张数 */
	public void setmCount(int count) {
		mCount = count;
		mCurrent = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setWorkspace(Workspace workspace) {
	}

	@Override
	public void onScreenChanged(View newScreen, int newScreenIndex) {
		mCurrent = newScreenIndex;
		invalidate();
	}

	@Override
	public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * radius * 2 + Math.max(0, mCount - 1) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = mCount * radius * 2 + Math.max(0, mCount - 1) * spacing;
		float left = (getWidth() - total) / 2 + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			float cx = left + i * (radius * 2 + spacing);
			canvas.drawCircle(cx, cy, radius, i == mCurrent ? mPaintActive : mPaintInactive);
		}
	}
}
