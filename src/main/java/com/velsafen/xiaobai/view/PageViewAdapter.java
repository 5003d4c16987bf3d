package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsafen.xiaobai.bean.Channel;

import java.util.List;

/**
 * 表情分页的适配器：每个Channel为一页PageView
 */
public class PageViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Channel> channels;
	private PageView.OnFaceItemListener listener;

	public PageViewAdapter(Context context, List<Channel> channels, PageView.OnFaceItemListener listener) {
		this.mContext = context;
		this.channels = channels;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new PageView(mContext, channels.get(position).getBusinesses(), listener);
	}
}
