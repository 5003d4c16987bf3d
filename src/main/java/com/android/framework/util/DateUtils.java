package com.android.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与文本互转
 */
public class DateUtils {
	/** 按 pattern 解析日期文本，解析失败返回 null */
	public static Date convertStringToDate(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
