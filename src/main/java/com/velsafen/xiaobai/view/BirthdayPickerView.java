package com.velsafen.xiaobai.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 生日选择对话框：确定后把选中的年、月（从0开始，同Calendar.MONTH）、日，
 * 以及该日期到今天的天数交给OnDateSetListener
 */
public class BirthdayPickerView extends DatePickerDialog {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public BirthdayPickerView(Context context, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, new DateSetBridge(listener), year, monthOfYear, dayOfMonth);
		setTitle("选择生日");
	}

	/** 显示对话框 */
	public void myShow() {
		show();
	}

	/**
	 * 选中日期到今天的整天数（日期在今天之后为负数）
	 */
	static long getDayNum(int year, int monthOfYear, int dayOfMonth) {
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(year, monthOfYear, dayOfMonth);
		Calendar now = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// 两个日期都取当天零点，四舍五入去掉夏令时造成的一小时差
		long diff = today.getTimeInMillis() - picked.getTimeInMillis();
		return Math.round(diff / (double) DAY_MILLIS);
	}

	/** 把系统的日期回调转成本类的回调 */
	private static class DateSetBridge implements DatePickerDialog.OnDateSetListener {
		private OnDateSetListener listener;

		DateSetBridge(OnDateSetListener listener) {
			this.listener = listener;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (listener != null) {
				listener.onDateSet(view, year, monthOfYear, dayOfMonth,
						getDayNum(year, monthOfYear, dayOfMonth));
			}
		}
	}

	/**
	 * 日期选定的回调，dayNum为选中日期到今天的天数
	 */
	public interface OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, long dayNum);
	}
}
