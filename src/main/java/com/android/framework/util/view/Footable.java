package com.android.framework.util.view;

import android.graphics.Canvas;

/**
 * Implemented by objects that draw a footer on a canvas.
 */
public interface Footable {
	/**
	 * 画脚
	 * 
	 * @param canvas
	 * @param offsetX
	 * @param offsetY
	 * @param gapX
	 * @param gapY
	 * @return 如果继续，返回true，否则返回false。
	 */
	public boolean draw(Canvas canvas, int offsetX, int offsetY, int gapX,
			int gapY);

	public int getHeight();
}
