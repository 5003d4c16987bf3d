package com.android.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 常用校验与参数工具
 */
public class CommonTools {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern INTEGER = Pattern.compile("^-?\\d+$");
	private static final Pattern DOUBLE = Pattern.compile("^-?\\d+(\\.\\d+)?$");
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

	/** 空或全是空白 */
	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isInteger(String str) {
		return str != null && INTEGER.matcher(str).matches();
	}

	public static boolean isDouble(String str) {
		return str != null && DOUBLE.matcher(str).matches();
	}

	/** 全部是汉字 */
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	/**
	 * 把参数对象的字段（含父类字段）按字段名放入请求参数表，空值不放
	 */
	public static HashMap<String, Object> setFiledMap(Object obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.containsKey(f.getName()))
					continue;
				try {
					f.setAccessible(true);
					Object value = f.get(obj);
					if (value != null)
						map.put(f.getName(), value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
}
