package com.velsafen.xiaobai.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天时间的显示
 */
public class TimeUtil {

	/**
	 * 今天的消息显示“今天 HH:mm”，昨天的显示“昨天 HH:mm”，今年更早的显示“MM-dd HH:mm”，
	 * 往年的显示“yyyy-MM-dd HH:mm”
	 *
	 * @param timesamp 毫秒
	 */
	public static String getChatTime(long timesamp) {
		Calendar msg = Calendar.getInstance();
		msg.setTimeInMillis(timesamp);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DATE, -1);
		Date date = new Date(timesamp);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (!msg.before(today)) {
			return "今天 " + hm;
		} else if (!msg.before(yesterday)) {
			return "昨天 " + hm;
		} else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		} else {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		}
	}
}
