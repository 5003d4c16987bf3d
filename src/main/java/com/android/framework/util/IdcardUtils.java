package com.android.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验（15 位与 18 位），并取出生日期与性别
 */
public class IdcardUtils {
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** 15 位号码转为 18 位（补 19 年份和校验位） */
	private static String convert15To18(String idCard) {
		String body = idCard.substring(0, 6) + "19" + idCard.substring(6);
		return body + checkCode(body);
	}

	private static char checkCode(String body17) {
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (body17.charAt(i) - '0') * POWER[i];
		return CHECK_CODES.charAt(sum % 11);
	}

	private static boolean validBirth(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(yyyyMMdd);
			return !birth.after(new Date()) && yyyyMMdd.compareTo("1900") > 0;
		} catch (ParseException e) {
			return false;
		}
	}

	/** 校验身份证号码：位数、出生日期，18 位的还有校验位 */
	public static boolean validateCard(String idCard) {
		if (idCard == null)
			return false;
		String card = idCard.trim().toUpperCase();
		if (card.matches("\\d{15}"))
			card = convert15To18(card);
		if (!card.matches("\\d{17}[0-9X]"))
			return false;
		return validBirth(card.substring(6, 14)) && checkCode(card.substring(0, 17)) == card.charAt(17);
	}

	/** 出生日期 yyyyMMdd */
	public static String getBirthByIdCard(String idCard) {
		String card = idCard.trim();
		if (card.length() == 15)
			card = convert15To18(card);
		return card.substring(6, 14);
	}

	/** 性别：M 男，F 女（顺序码奇数为男） */
	public static String getGenderByIdCard(String idCard) {
		String card = idCard.trim();
		if (card.length() == 15)
			card = convert15To18(card);
		return (card.charAt(16) - '0') % 2 == 1 ? "M" : "F";
	}
}
