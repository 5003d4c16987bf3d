/*
 * Fills a grid of icon cells from maps holding an img drawable resource id, a num badge count and
 * a name label. The cell count is taken once in the constructor. getView reuses cell holders kept
 * under the R.id.itemIndex tag key and puts the bound map in the view's plain tag.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<HashMap<String, Object>> drawables;
	private LayoutInflater mInflater;
	private Drawable bottomLine;

	private boolean isResult = false;
	/**
	 * Cell count fixed at construction; later changes to the map list are not counted.
	 */
	private int msize;

	public MyListAdapter(Context context,
			ArrayList<HashMap<String, Object>> drawables, boolean isResult) {
		this.mContext = context;
		this.drawables = drawables;
		this.isResult = isResult;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		msize = drawables.size();
	}

	public Context getContext() {
		return mContext;
	}

	public ArrayList<HashMap<String, Object>> getDrawables() {
		return drawables;
	}

	public int getCount() {
		return msize;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_grid_item, null);
			viewHolder = new ViewHolder();

			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.home_image);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.msg_notice_count_text);
			viewHolder.name = (TextView) convertView.findViewById(R.id.text);
			// Stored under a keyed tag so the later setTag(map) leaves the holder in place.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		HashMap<String, Object> map = drawables.get(position);
		// Every branch sets the icon from the img resource id, so each map needs an Integer under
		// that key.
		if (isResult) {
			Integer its = (Integer) map.get("img");
			if (its != null && its > 0) {
				viewHolder.img.setImageResource(its);
			} else {
				viewHolder.img.setImageResource((Integer) map.get("img"));
			}
		} else {
			viewHolder.img.setImageResource((Integer) map.get("img"));
		}

		Integer nu = (Integer) map.get("num");
		// The badge shows only for counts above zero; for example num 5 shows 5, while 0 or a
		// missing num hides the badge.
		if (nu != null && nu > 0) {
			viewHolder.num.setText(nu + "");
			viewHolder.num.setVisibility(View.VISIBLE);
		} else {
			viewHolder.num.setVisibility(View.GONE);
		}

		// The plain tag carries the whole map so a click handler can read its keys from the cell.
		convertView.setTag(map);
		// Concatenating with an empty string turns a missing name into the text null instead of
		// failing.
		viewHolder.name.setText(map.get("name") + "");
		return convertView;
	}

	static class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView num;
	}
}
