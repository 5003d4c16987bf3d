package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页指示的小圆点，背景图由setDotBackground设置（亮点/暗点）
 */
public class DotView extends View {

	public DotView(Context context) {
		this(context, null);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = DensityUtil.dip2px(context, 6);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void setDotBackground(int resId) {
		setBackgroundResource(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时取图片大小，图片没有大小时取最小尺寸
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
