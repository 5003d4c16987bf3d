// Stand-in for the GifView library's com.ant.liao.GifView (animated GIF view): an ImageView that
// shows the resource it is given, without animation.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	/** 显示方式 */
	public enum GifImageType {
		COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setGifImageType(GifImageType type) {
	}
}
