/*
 * A view that draws a stroked rectangle around its own bounds in the border colour and width, for
 * use as a focus frame. Its I_Widget lifecycle and sizing methods have empty bodies.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 矩形焦点框
 */
public class FocusView extends View implements I_Widget {
	Paint paint;
	/**边框颜色*/
	public static final int COLOR_BORDER = 0xFF0090FF;
	/**边框宽度*/
	public static final int WIDTH_BORDER = 6;
	
	public FocusView(Context context) {
		super(context);
		initialize();
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void initialize() {
		paint = new Paint();
		paint.setColor(COLOR_BORDER);
		paint.setStrokeWidth(WIDTH_BORDER);
		// STROKE draws only the outline. The stroke is centred on the rectangle edge, so about
		// half of the 6-pixel width falls outside the view and is clipped, leaving roughly 3
		// pixels visible.
		paint.setStyle(Paint.Style.STROKE);
	}

	public void destory() {

	}

	public void setViewSize(int width, int height) {

	}

	public void configureThisWidget() {

	}

	protected void onDraw(Canvas canvas) {
		// The rectangle is rebuilt from the current size on each draw, so it follows layout
		// changes.
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect, paint);
		super.onDraw(canvas);
	}

}
