/*
 * Footer element that reports its height and draws onto a canvas.
 */
package com.velsafen.xiaobai.view;

import android.graphics.Canvas;

public interface Footable {
	int getHeight();
	boolean draw(Canvas canvas, int x, int y, int right, int alpha);
}
