package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsafen.xiaobai.bean.Area;
import com.velsafen.xiaobai.view.DensityUtil;

import java.util.List;

/**
 * 城市、地区、镇的列表（不分组）；名称按html显示，如广东的“全区”一项带有颜色提示
 */
public class AreaAdapter extends BaseAdapter {

	private List<Area> list;
	private Context mContext;

	public AreaAdapter(Context mContext, List<Area> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		TextView tvTitle = (TextView) view;
		if (tvTitle == null) {
			int pad = DensityUtil.dip2px(mContext, 10);
			tvTitle = new TextView(mContext);
			tvTitle.setPadding(pad, pad, pad, pad);
			tvTitle.setTextSize(16);
			tvTitle.setTextColor(Color.BLACK);
		}
		String name = list.get(position).getName();
		tvTitle.setText(name == null ? "" : Html.fromHtml(name));
		return tvTitle;
	}
}
