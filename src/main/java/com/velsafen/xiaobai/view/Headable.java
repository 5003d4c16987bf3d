/*
 * Contract for a header element with six numbered states; it is told of state changes, draws
 * itself and reports its height.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {
	int STATE_REST = 0;
	int STATE_LOADING = 1;
	int STATE_SUCCESS = 2;
	int STATE_FAIL = 3;
	int STATE_PULL = 4;
	int STATE_RELEASE = 5;
	
	void stateChange(int state, String message);
	int getState();
	
	boolean draw(Canvas canvas, int y, int viewWidth, int viewHeight, int original);
	int getHeight();
	
	void toastResultInOtherWay(Context context, int state);
}
