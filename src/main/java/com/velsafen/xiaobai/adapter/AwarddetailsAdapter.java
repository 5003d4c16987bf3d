/*
 * Fills a list of award detail rows, each showing a creation date and a message built from the
 * item's type, invite number, score and order id. The activity and list come in through the
 * constructor. refushList swaps the list and triggers a redraw. getView reuses recycled rows
 * through a holder kept under a keyed tag.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.AwarddetailsParamItem;

import java.util.List;

public class AwarddetailsAdapter extends BaseAdapter {

	Activity mContext;
	List<AwarddetailsParamItem> drawables;
	private LayoutInflater mInflater;

	public AwarddetailsAdapter(Activity context, List<AwarddetailsParamItem> drawables) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public Context getContext(){
		return mContext;
		
	}
	public List<AwarddetailsParamItem> getDrawables(){
		return drawables;
	}
	public int getCount() {
		return drawables.size();
	}
	/**
	 * Returns the position itself, not the item; callers that want the item can read it from the
	 * row's plain tag, which getView sets.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * getCount reads this field on every call, so the new list's size takes effect as soon as
	 * notifyDataSetChanged runs.
	 */
	public void refushList(WArrayList drawables){
		this.drawables = drawables;
		this.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder =null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.awarddetails_item, null);
			viewHolder.context = (TextView) convertView.findViewById(R.id.awarddetails_view_name);
			viewHolder.createDate = (TextView) convertView.findViewById(R.id.awarddetails_view_createDate);
			// The holder goes under the R.id.itemIndex key because the plain tag is overwritten
			// with the item further down.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		
		AwarddetailsParamItem param = drawables.get(position);
		viewHolder.createDate.setText(param.getCreateDate());
		String only ;
		// A blank invite number gives no brackets; an invite number of "12" gives "(12)".
		if(CommonTools.isNullOrBlank(param.getInviteNum())){
			only ="";
		}else{
			only ="("+param.getInviteNum()+")";
		}
		// Type "5" builds a reward message and "6" builds a deduction message that names the order
		// id; any other type leaves the text view as it was. Double.valueOf shows a score of "5"
		// as 5.0, and it throws on a non-numeric score.
		if("5".equals(param.getType())){
			viewHolder.context.setText("您的伙伴"+only+"为您带来"+Double.valueOf(param.getScore())+"元发展奖励。");
		}else if("6".equals(param.getType())){
			viewHolder.context.setText("伙伴"+only+"的推广订单（订单号："+param.getOrderId()+"）发生退保，系统扣回"+Double.valueOf(param.getScore())+"元奖励。");
		}
		convertView.setTag(param);
		return convertView;
	}
	
	static class ViewHolder {
		public TextView context;
		public TextView createDate;
	}
	
}
