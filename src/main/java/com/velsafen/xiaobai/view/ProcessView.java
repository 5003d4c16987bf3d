/*
 * Spins the view's drawable around its centre: each draw schedules update 100 ms later, which adds
 * 18 degrees and invalidates, causing the next draw. One full turn takes 20 ticks, about 2
 * seconds.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProcessView extends ImageView {
	private float mDirection = 0;
	private Drawable compass = null;
	/**
	 * Created in each constructor, so update runs on the constructing thread's looper, normally
	 * the UI thread.
	 */
	private Handler handler;
	
	public ProcessView(Context context) {
		super(context);
		handler = new Handler();
	}
	
	public ProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
	}

	public ProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		handler = new Handler();
	}
	
	private void updateDirection(float degrees) {
		// While hidden, the angle stays put and no invalidate is issued, so the redraw cycle
		// pauses.
		if (getVisibility() == VISIBLE) {
			mDirection += degrees;
			invalidate();
		}
	}
	
	Runnable update = new Runnable() {
		public void run() {
			updateDirection(18);
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
        if (compass  == null) {
        	// Bounds are fixed from the size at the first draw and are not refreshed on later
        	// resizes.
        	compass  = getDrawable();
        	compass.setBounds(0,0,getWidth(),getHeight());
        }
        canvas.save();
        canvas.rotate(mDirection,getWidth()/2,getHeight()/2);
        compass.draw(canvas);
        canvas.restore();
        handler.postDelayed(update, 100);
	}
}
