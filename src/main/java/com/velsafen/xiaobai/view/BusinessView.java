package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 表情面板：每个Channel一屏，左右滑动翻页
 */
public class BusinessView extends Workspace {

	public BusinessView(Context context) {
		super(context);
	}

	public BusinessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 按适配器重新生成每一屏，并回到第一屏 */
	public void setAdapter(PageViewAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setCurrentScreen(0);
	}
}
