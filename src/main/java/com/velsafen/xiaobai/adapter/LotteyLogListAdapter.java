/*
 * Renders lottery history rows showing the draw date, a type label and a sentence naming the prize
 * won. Unlike the sibling adapters, getCount reads the list size on every call instead of caching
 * it. As a result, changes to the backing list show up after a redraw, and refushList replaces the
 * list and triggers that redraw.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.LotteyLogParam;

import java.util.List;

public class LotteyLogListAdapter extends BaseAdapter {
	Activity mContext;
	List<LotteyLogParam.LotteyLogItem> drawables;
	private LayoutInflater mInflater;
	/**
	 * Shared buffer for the prize sentence, cleared before each row is built.
	 */
	private StringBuffer detBuffer = new StringBuffer();

	public LotteyLogListAdapter(Activity context,
			List<LotteyLogParam.LotteyLogItem> drawables) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public Context getContext() {
		return mContext;
	}

	public List<LotteyLogParam.LotteyLogItem> getDrawables() {
		return drawables;
	}

	public int getCount() {
		// Live size of the current list, which must not be null while the list view asks for a
		// count.
		return drawables.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void refushList(WArrayList arrayList) {
		this.drawables = arrayList;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reward_subsidiary_item,
					null);
			viewHolder.createDate = (TextView) convertView
					.findViewById(R.id.reward_subsidiary_view_createDate);// 日期
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.reward_subsidiary_view_type);// 类型
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.reward_subsidiary_view_content);// 内容
			// The holder goes under the R.id.itemIndex key so a recycled row can retrieve it
			// without searching its children again.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		LotteyLogParam.LotteyLogItem item = drawables.get(position);
		viewHolder.createDate.setText(item.getCreateDate());

		// Type 1 shows a fixed label, and any other type shows the item's name.
		if (item.getType() == 1) {
			viewHolder.type.setText("出单抽奖");
		} else {
			viewHolder.type.setText(item.getName());
		}
		detBuffer.setLength(0);
		// The sentence is a fixed prefix, the prize name, a fixed word and the content, in that
		// order.
		detBuffer.append("恭喜您抽奖中得").append(item.getPraisename()).append(" 获得").append(item.getContent());
		viewHolder.content.setText(detBuffer.toString());
		return convertView;
	}

	static class ViewHolder {
		public TextView createDate;
		public TextView type;
		public TextView content;
	}
}
