package com.velsafen.xiaobai.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsafen.xiaobai.view.DensityUtil;

/**
 * 带标题的列表选择框：点中一行后回调ListListener（view和下标）并关闭
 */
public class ListDialog extends Dialog {

	private String title;
	private BaseAdapter adapter;
	private ListListener listener;

	public ListDialog(Context context, String title, BaseAdapter adapter) {
		super(context);
		this.title = title;
		this.adapter = adapter;
	}

	/** 只保留最后一次设置的监听 */
	public void addListener(ListListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int pad = DensityUtil.dip2px(context, 12);
		LinearLayout layout = titledLayout(context, title, pad);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemListener(view, position);
				}
				dismiss();
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/** 白底竖排的对话框内容，顶上一行粗体标题 */
	static LinearLayout titledLayout(Context context, String title, int pad) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView titleTV = new TextView(context);
		titleTV.setText(title);
		titleTV.setTextSize(18);
		titleTV.setTextColor(Color.BLACK);
		titleTV.getPaint().setFakeBoldText(true);
		titleTV.setPadding(pad, pad, pad, pad);
		layout.addView(titleTV);
		return layout;
	}

	/**
	 * 选中某一行的回调
	 */
	public interface ListListener {
		public void onItemListener(View v, int which);
	}
}
