/*
 * Lists contacts grouped by the first character of their sort letters, with an optional checkbox
 * per row and a header on the first row of each group. getView asks getSectionForPosition for a
 * row's group key and getPositionForSection for that group's first row. Both read the same list,
 * so each group must sit together in the list. Rows whose sort letters are "0" or "2" become
 * name-only header rows. updateListView swaps the list and redraws.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.ContractInfo;

import java.util.List;

public class ContractAdapter  extends BaseAdapter implements SectionIndexer{

	private static final String tag = null;
	private List<ContractInfo> list = null;
	private Context mContext;

	private boolean isShowCheckBox;
	private boolean isShowImage=true;

	public ContractAdapter(Context mContext, List<ContractInfo> list, boolean isShowcbx, boolean isShowImage) {
		this.mContext = mContext;
		this.list = list;
		this.isShowCheckBox = isShowcbx;
		this.isShowImage = false;
	}

	public void updateListView(List<ContractInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call and ignores the recycled view, so visibility and
	 * clickability changes made for one row never carry over to another.
	 */
	public View getView(int position, View view, ViewGroup arg2) {
		ContractInfo mContent = list.get(position);
		ViewHolder viewHolder = new ViewHolder();
		view = LayoutInflater.from(mContext).inflate(R.layout.contract_item_adapter, null);
		viewHolder.tvHead = (ImageView) view.findViewById(R.id.head_img);
		// Instead of using GONE, the image is made invisible and its width set to 1 pixel, so it
		// takes almost no room.
		if(!isShowImage){
			viewHolder.tvHead.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = viewHolder.tvHead.getLayoutParams();
			lp.width = 1;
			viewHolder.tvHead.setLayoutParams(lp);
		}
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
		viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		viewHolder.tvCbx = (CheckBox) view.findViewById(R.id.checkBox_bt);
		viewHolder.tvType= (TextView) view.findViewById(R.id.user_card_type);
		viewHolder.tvNum= (TextView) view.findViewById(R.id.user_type_num);
		view.setTag(viewHolder);
		int section = getSectionForPosition(position);
		// When the flag is off, the checkbox keeps whatever visibility the layout gives it.
		if(isShowCheckBox){
			viewHolder.tvCbx.setChecked(mContent.isCheckbox());
			viewHolder.tvCbx.setVisibility(View.VISIBLE);
		}
		
		// Only the first row of a group shows the header: for sort letters "A", "A", "B", rows 0
		// and 2 show it. A result of -1 never equals a position, so the header stays hidden in
		// that case.
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
			// For "0" or "2" the header shows just the item's name at text size 12 and everything
			// else is hidden; if the name is null, the header is hidden too.
			if("0".equals(mContent.getSortLetters())||"2".equals(mContent.getSortLetters())){
				if(mContent.getName() == null){
					viewHolder.tvLetter.setVisibility(View.GONE);
				}
				viewHolder.tvLetter.setText(mContent.getName());
				viewHolder.tvLetter.setTextSize(12);
				viewHolder.tvLetter.setClickable(false);
				viewHolder.tvTitle.setClickable(false);
				viewHolder.tvType.setClickable(false);
				viewHolder.tvNum.setClickable(false);
				viewHolder.tvCbx.setClickable(false);
				viewHolder.tvTitle.setVisibility(View.GONE);
				viewHolder.tvType.setVisibility(View.GONE);
				viewHolder.tvNum.setVisibility(View.GONE);
				viewHolder.tvCbx.setVisibility(View.GONE);
				viewHolder.tvHead.setVisibility(View.GONE);
			}else if("1".equals(mContent.getSortLetters())){
				viewHolder.tvLetter.setVisibility(View.GONE);
			}else{
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			}
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tvType.setText(mContent.getIdTypeName());
		viewHolder.tvNum.setText(mContent.getIdNum());
		return view;

	}

	final static class ViewHolder {
		ImageView tvHead;
		TextView tvLetter;
		TextView tvTitle;
		TextView tvType;
		TextView tvNum;
		CheckBox tvCbx;
	}


	/**
	 * The group key is the character code of the first sort character, so "B" gives 66; an empty
	 * sort string throws.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans linearly from the top, so each call costs up to the list size; returns the first
	 * matching index, or -1.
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

	/**
	 * Returns the uppercased first letter of the trimmed string, or "#" when it is not A to Z; an
	 * empty string throws.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
