package com.velsafen.xiaobai.view;

import android.content.Context;

/**
 * dp与px的转换
 */
public class DensityUtil {

	/** dp转为px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
