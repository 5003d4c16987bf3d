/*
 * A TextView that all three constructors set to a single line that scrolls endlessly as a marquee.
 * It does not override isFocused, so the text scrolls only while the view is focused or selected.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用方法：在布局文件里面使用该控件，
 * 使用的时候直接setText，当文字很长的时候文本框会用来滚动文字
 */
public class MarqueeTextView extends TextView {
	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		// Marquee needs a single line, and -1 below repeats the scroll without limit.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

}
