/*
 * Turns a D-pad key event into a focus direction and asks the platform FocusFinder for the next
 * focusable view inside parent, starting from the currently focused view.
 */
package com.android.framework.util.view;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class FocusUtil {
	
	/**
	 * 按方向键查询下一个可以获取焦点的View
	 * @param parent 
	 * @param focused
	 * @param event
	 * @return
	 */
	public static View findNextFocus(ViewGroup parent, View focused, KeyEvent event) {
		View view = null;
		// Any other key code leaves the result null. FocusFinder also returns null when no
		// focusable view lies in that direction, so callers must handle null.
		switch(event.getKeyCode()) {
		 	case KeyEvent.KEYCODE_DPAD_UP:
		 		view = FocusFinder.getInstance().findNextFocus(parent, focused, View.FOCUS_UP);
		 		break;
		 	case KeyEvent.KEYCODE_DPAD_DOWN:
		 		view = FocusFinder.getInstance().findNextFocus(parent, focused, View.FOCUS_DOWN);
		 		break;
		 	case KeyEvent.KEYCODE_DPAD_LEFT:
		 		view = FocusFinder.getInstance().findNextFocus(parent, focused, View.FOCUS_LEFT);
		 		break;
		 	case KeyEvent.KEYCODE_DPAD_RIGHT:
		 		view = FocusFinder.getInstance().findNextFocus(parent, focused, View.FOCUS_RIGHT);
		 		break;
		 }
		return view;
	}

}
