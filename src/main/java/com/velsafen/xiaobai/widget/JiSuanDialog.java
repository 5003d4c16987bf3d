package com.velsafen.xiaobai.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsafen.xiaobai.view.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 保险天数计算：选出发日期和返回日期（或不限天数），确定后把天数放进查询参数的dateNum
 * （不限天数则去掉dateNum），再回调JiSuanListener。
 * 天数按出发日到返回日首尾都算，如8月1日到8月7日为7天。
 */
public class JiSuanDialog extends AlertDialog {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** 上次确定的出发日期、返回日期和是否不限天数；产品列表打开时清空 */
	public static Calendar startTime;
	public static Calendar endTime;
	public static boolean isUNLimitDays = false;

	private Context mContext;
	private int minDays;
	private int maxDays;
	private JiSuanListener listener;
	private HashMap<String, Object> param;

	/** 对话框中正在选择的日期，确定后才写回静态字段 */
	private Calendar start;
	private Calendar end;
	private TextView startTv;
	private TextView endTv;
	private CheckBox unLimitCb;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public JiSuanDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * @param minDays 最少天数
	 * @param maxDays 最多天数
	 * @param param 查询参数，确定后写入dateNum
	 */
	public void showDialog(int minDays, int maxDays, JiSuanListener listener, HashMap<String, Object> param) {
		this.minDays = minDays;
		this.maxDays = maxDays;
		this.listener = listener;
		this.param = param;

		Calendar today = Calendar.getInstance();
		start = (Calendar) (startTime != null ? startTime : today).clone();
		end = (Calendar) (endTime != null ? endTime : start).clone();

		int pad = DensityUtil.dip2px(mContext, 16);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		startTv = new TextView(mContext);
		startTv.setTextSize(16);
		startTv.setPadding(0, pad / 2, 0, pad / 2);
		startTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(start);
			}
		});
		endTv = new TextView(mContext);
		endTv.setTextSize(16);
		endTv.setPadding(0, pad / 2, 0, pad / 2);
		endTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(end);
			}
		});
		unLimitCb = new CheckBox(mContext);
		unLimitCb.setText("不限天数");
		unLimitCb.setChecked(isUNLimitDays);
		unLimitCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				startTv.setEnabled(!isChecked);
				endTv.setEnabled(!isChecked);
			}
		});
		startTv.setEnabled(!isUNLimitDays);
		endTv.setEnabled(!isUNLimitDays);
		layout.addView(startTv);
		layout.addView(endTv);
		layout.addView(unLimitCb);
		showDates();

		setTitle("计算保险天数");
		setView(layout);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
		show();
		// 天数不对时提示并保留对话框，所以自己处理确定按钮
		getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
	}

	private void pickDate(final Calendar date) {
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				date.set(year, monthOfYear, dayOfMonth);
				showDates();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showDates() {
		startTv.setText("出发日期：" + format.format(start.getTime()));
		endTv.setText("返回日期：" + format.format(end.getTime()));
	}

	private void onConfirm() {
		if (unLimitCb.isChecked()) {
			param.remove("dateNum");
		} else {
			int days = getDays(start, end);
			if (days < 1) {
				Toast.makeText(mContext, "返回日期不能早于出发日期", Toast.LENGTH_SHORT).show();
				return;
			}
			if (days < minDays || days > maxDays) {
				Toast.makeText(mContext, "保险天数需在" + minDays + "到" + maxDays + "天之间", Toast.LENGTH_SHORT).show();
				return;
			}
			param.put("dateNum", days);
			startTime = start;
			endTime = end;
		}
		isUNLimitDays = unLimitCb.isChecked();
		dismiss();
		if (listener != null) {
			listener.onJiSuan(param);
		}
	}

	/** 出发日到返回日的天数，首尾两天都算 */
	private static int getDays(Calendar start, Calendar end) {
		Calendar s = Calendar.getInstance();
		s.clear();
		s.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		Calendar e = Calendar.getInstance();
		e.clear();
		e.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		// 四舍五入去掉夏令时造成的一小时差
		return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / (double) DAY_MILLIS) + 1;
	}

	/**
	 * 计算完成的回调，map为写入dateNum后的查询参数
	 */
	public interface JiSuanListener {
		@SuppressWarnings("rawtypes")
		public void onJiSuan(HashMap map);
	}
}
