package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.BaseBean;
import com.velsafen.xiaobai.view.DensityUtil;

import java.util.List;

/**
 * 按拼音首字母分组的选择列表（省份、银行）：每组第一行上方显示该组字母，
 * getPositionForSection给出右侧字母条跳转的位置。列表需先按BasePinYinComparator排好序。
 */
public class BaseChoiceAdapter extends BaseAdapter implements SectionIndexer {

	private List<BaseBean> list;
	private Context mContext;

	public BaseChoiceAdapter(Context mContext, List<BaseBean> list) {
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
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			int pad = DensityUtil.dip2px(mContext, 10);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setPadding(pad, pad / 2, pad, pad / 2);
			viewHolder.tvLetter.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setPadding(pad, pad, pad, pad);
			viewHolder.tvTitle.setTextSize(16);
			viewHolder.tvTitle.setTextColor(Color.BLACK);
			layout.addView(viewHolder.tvLetter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(viewHolder.tvTitle, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view = layout;
			view.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag(R.id.itemIndex);
		}
		BaseBean mContent = list.get(position);
		// 该组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 该行所在组的字母的char值，如'B'为66
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 第一个首字母为section的行，没有时为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
