package com.velsafen.xiaobai.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 提示：振动、渐显
 */
public class TipHelper {

	/** 振动milliseconds毫秒 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/** 图片由透明渐显出来 */
	public static void alphaAnimation(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		view.startAnimation(animation);
	}
}
