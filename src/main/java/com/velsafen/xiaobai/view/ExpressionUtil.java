package com.velsafen.xiaobai.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.velsafen.xiaobai.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码（如f012）换成同名drawable的图片
 */
public class ExpressionUtil {

	/**
	 * @param str 文字
	 * @param zhengze 表情代码的正则（不分大小写），匹配到的代码的小写即drawable的名字
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze)
			throws NoSuchFieldException, IllegalAccessException {
		SpannableString spannableString = new SpannableString(str);
		Pattern pattern = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(spannableString);
		int size = DensityUtil.dip2px(context, 20);
		while (matcher.find()) {
			String key = matcher.group().toLowerCase();
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = field.getInt(null);
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
