package com.velsafen.xiaobai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.framework.util.view.CharacterParser;
import com.velsafen.xiaobai.adapter.BaseChoiceAdapter;
import com.velsafen.xiaobai.bean.BaseBean;
import com.velsafen.xiaobai.choice.BaseChoiceActivity;
import com.velsafen.xiaobai.util.BasePinYinComparator;
import com.velsafen.xiaobai.widget.JiSuanDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	/** 只为调用BaseChoiceActivity按拼音填首字母的方法 */
	static class LetterFiller extends BaseChoiceActivity {
		List<BaseBean> fill(List<BaseBean> beans) {
			characterParser = CharacterParser.getInstance();
			return filledData(beans);
		}
	}

	/** 记下回调收到的值 */
	static class Got {
		int calls;
		int year = -1, month = -1, day = -1;
		long dayNum;
		HashMap map;
	}

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		JiSuanDialog.startTime = null;
		JiSuanDialog.endTime = null;
		JiSuanDialog.isUNLimitDays = false;
	}

	private static BaseBean bean(String name) {
		BaseBean b = new BaseBean();
		b.setName(name);
		return b;
	}

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 5, y, 0);
	}

	@Test
	public void pinyinLettersSortAndSideBarJumps() {
		List<BaseBean> beans = new ArrayList<BaseBean>();
		for (String n : new String[] { "上海", "123银行", "北京", "Abc", "工商银行", "安徽", "北海" }) {
			beans.add(bean(n));
		}
		beans = new LetterFiller().fill(beans);
		Collections.sort(beans, new BasePinYinComparator());

		StringBuilder letters = new StringBuilder();
		for (BaseBean b : beans) {
			letters.append(b.getSortLetters());
		}
		// 汉字取拼音首字母，英文取大写首字母，其它为#且排在最后；同组保持原顺序
		assertEquals("AABBGS#", letters.toString());
		assertEquals("Abc", beans.get(0).getName());
		assertEquals("安徽", beans.get(1).getName());
		assertEquals("北京", beans.get(2).getName());
		assertEquals("123银行", beans.get(6).getName());

		BaseChoiceAdapter adapter = new BaseChoiceAdapter(activity, beans);
		assertEquals(0, adapter.getPositionForSection('A'));
		assertEquals(2, adapter.getPositionForSection('B'));
		assertEquals(4, adapter.getPositionForSection('G'));
		assertEquals(6, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('C'));

		// 27个字母各占10像素：第2格为B，最后一格为#；抬起后放大的字母隐藏
		SideBar sideBar = new SideBar(activity);
		sideBar.layout(0, 0, 30, 270);
		TextView dialog = new TextView(activity);
		sideBar.setTextView(dialog);
		final List<String> reported = new ArrayList<String>();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				reported.add(s);
			}
		});
		sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 15));
		sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 18));
		sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 265));
		assertEquals("#", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 265));
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		assertEquals(2, reported.size());
		assertEquals("B", reported.get(0));
		assertEquals(2, adapter.getPositionForSection(reported.get(0).charAt(0)));
		assertEquals(6, adapter.getPositionForSection(reported.get(1).charAt(0)));
	}

	@Test
	public void birthdayPickerHandsBackPickedDate() {
		final Got got = new Got();
		BirthdayPickerView.OnDateSetListener listener = new BirthdayPickerView.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, long dayNum) {
				got.calls++;
				got.year = year;
				got.month = monthOfYear;
				got.day = dayOfMonth;
				got.dayNum = dayNum;
			}
		};

		// 不改日期直接确定：交回构造时的日期，月份从0开始
		BirthdayPickerView picker = new BirthdayPickerView(activity, listener, 1980, 5, 15);
		picker.myShow();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.calls);
		assertEquals(1980, got.year);
		assertEquals(5, got.month);
		assertEquals(15, got.day);
		assertEquals(ChronoUnit.DAYS.between(LocalDate.of(1980, 6, 15), LocalDate.now()), got.dayNum);

		// 改选后交回选中的日期
		picker = new BirthdayPickerView(activity, listener, 1980, 5, 15);
		picker.myShow();
		picker.getDatePicker().updateDate(1990, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, got.calls);
		assertEquals(1990, got.year);
		assertEquals(0, got.month);
		assertEquals(31, got.day);
		assertEquals(ChronoUnit.DAYS.between(LocalDate.of(1990, 1, 31), LocalDate.now()), got.dayNum);
	}

	private static Calendar date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c;
	}

	private Got showJiSuan(HashMap<String, Object> param) {
		final Got got = new Got();
		JiSuanDialog dialog = new JiSuanDialog(activity);
		dialog.showDialog(0, 150, new JiSuanDialog.JiSuanListener() {
			@Override
			public void onJiSuan(HashMap map) {
				got.calls++;
				got.map = map;
			}
		}, param);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return got;
	}

	@Test
	public void jiSuanDialogHandsBackInclusiveDayCount() {
		// 8月1日到8月7日首尾都算，为7天，写进查询参数的dateNum
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("typeId", 2);
		JiSuanDialog.startTime = date(2014, 8, 1);
		JiSuanDialog.endTime = date(2014, 8, 7);
		Got got = showJiSuan(param);
		assertEquals(1, got.calls);
		assertSame(param, got.map);
		assertEquals(7, param.get("dateNum"));
		assertEquals(2, param.get("typeId"));

		// 跨月、同一天
		JiSuanDialog.startTime = date(2014, 1, 30);
		JiSuanDialog.endTime = date(2014, 3, 1);
		showJiSuan(param);
		assertEquals(31, param.get("dateNum"));
		JiSuanDialog.startTime = date(2014, 8, 1);
		JiSuanDialog.endTime = date(2014, 8, 1);
		showJiSuan(param);
		assertEquals(1, param.get("dateNum"));

		// 150天可以，151天超出范围：提示且不回调，dateNum不变
		JiSuanDialog.startTime = date(2014, 1, 1);
		JiSuanDialog.endTime = date(2014, 5, 30);
		showJiSuan(param);
		assertEquals(150, param.get("dateNum"));
		JiSuanDialog.endTime = date(2014, 5, 31);
		got = showJiSuan(param);
		assertEquals(0, got.calls);
		assertEquals(150, param.get("dateNum"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("150"));

		// 返回日期早于出发日期不回调
		JiSuanDialog.startTime = date(2014, 8, 7);
		JiSuanDialog.endTime = date(2014, 8, 1);
		got = showJiSuan(param);
		assertEquals(0, got.calls);

		// 不限天数：去掉dateNum再回调
		JiSuanDialog.isUNLimitDays = true;
		got = showJiSuan(param);
		assertEquals(1, got.calls);
		assertFalse(param.containsKey("dateNum"));
		assertNull(param.get("dateNum"));
	}
}
