/*
 * Binds a list of reward records to list rows, each showing a creation date, a type label and a
 * sentence built from the record's fields. The list is held by reference and can be swapped
 * through refushList, which asks the view to redraw. getView reuses rows through a holder kept
 * under the itemIndex tag key, then picks the label and the sentence from the record's numeric
 * type.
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
import com.velsafen.xiaobai.param.RewardSubsidiaryParamItem;

import java.util.List;

public class RewardSubsidiaryAdapter extends BaseAdapter {

	List<RewardSubsidiaryParamItem>  drawables;
	Activity mContext;
	private LayoutInflater mInflater;
	
	public RewardSubsidiaryAdapter(Activity context, List<RewardSubsidiaryParamItem>  drawables) {
		mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Context getContext(){
		return mContext;
	}

	public List<RewardSubsidiaryParamItem>  getDrawables(){
		return drawables;
	}
	
	public int getCount() {
		return drawables.size();
	}

	/**
	 * Returns the position itself, not the record, so the record has to be read from
	 * getDrawables() by index.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps in the new list by reference; getCount and getView read the field directly, and
	 * notifyDataSetChanged makes the view ask for the count again and rebind visible rows.
	 */
	public void refushList(WArrayList drawables) {
		this.drawables =  drawables; 
		this.notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public TextView createDate;
		public TextView type; //	type
		public TextView content;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A new row is inflated and its three text views are looked up once; a recycled row gets
		// its holder back from the same tag key, so the keys used in setTag and getTag must stay
		// identical.
		if(convertView == null)	{	
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reward_subsidiary_item, null);		
			viewHolder.createDate = (TextView)convertView.findViewById(R.id.reward_subsidiary_view_createDate);
			viewHolder.type = (TextView)convertView.findViewById(R.id.reward_subsidiary_view_type);
			viewHolder.content = (TextView)convertView.findViewById(R.id.reward_subsidiary_view_content);
			convertView.setTag(R.id.itemIndex, viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}

		RewardSubsidiaryParamItem param = drawables.get(position);	
		viewHolder.createDate.setText(param.getCreateDate());
	
		// The switch and the comparisons below unbox this value, so a null type throws
		// NullPointerException; a type with no matching case leaves both the label and the
		// sentence empty.
		Integer type = param.getType();
		String typeResult = "";
	
		switch (type) {
		// Several codes share one label (4, 6 and 13; 14 and 15), while code 8 takes its label
		// from the record's own type name.
		case 2:
			typeResult = "推广奖励";
			break;
		case 4:
			typeResult = "奖励扣回";
			break;
		case 5:
			typeResult = "发展奖励";
			break;
		case 6:
			typeResult = "奖励扣回";
			break;
		case 8:
			typeResult = param.getTypeName();
			break;
		case 10:
			typeResult = "红包到期";
			break;
		case 12:
			typeResult = "奖励抵现";
			break;
		case 13:
			typeResult = "奖励扣回";
			break;
		case 14:
			typeResult = "奖励手机充值";
			break;
		case 15:
			typeResult = "奖励手机充值";
			break;
		case 16:
			typeResult = "泰康赠险";
			break;
		}
		
		viewHolder.type.setText(typeResult);
		
		String contentResult = "";
		
		if (type == 2) {
			contentResult = "您推广的产品(订单号："+param.getOrderId()+")带来" + param.getScore()
					+ "元推广奖励";
		} else if (type == 4 || type == 6) {
			contentResult = "您推广的产品(订单号："+param.getOrderId()+")发生退保,系统扣回" + param.getScore() + "元奖励";
		} else if (type == 5) {
			contentResult = "伙伴(" + param.getInviteNum() + ")的推广订单("+param.getOrderId()+")" + "带来"
					+ param.getScore() + "元";
		} else if (type == 8) {
			// Within type 8 the record's code string picks the sentence; equals is called on the
			// literal, so a null code falls through to the invitation branch.
			if("register".equals(param.getCode())){
				contentResult = "您新注册成为小白用户,小白送您" +param.getMoney()+ "元现金红包。";
			} else if("lottey".equals(param.getCode())){
				contentResult = "您抽奖获得"+ param.getMoney() + "元现金红包。";
				
			}else {
			
				// Keeps the first three characters and everything from index 7 onward, so an
				// 11-character value abcdefghijk becomes abc****hijk; a value shorter than 7
				// characters throws StringIndexOutOfBoundsException.
				String mobile = param.getMobile().substring(0, 3) + "****" + param.getMobile().substring(7);
			
				contentResult = "您邀请的伙伴(" + mobile
						+ ")顺利通过推广达人认证,小白送您" + param.getMoney()
						+ "元现金红包。";
			}
		} else if (type == 10) {
			
			// The money value is negated and formatted as a double, so a stored -5 appears as 5.0
			// at the start of the sentence.
			contentResult = -param.getMoney().doubleValue() + "元现金红包已过期。";
		}else if (type == 12) {	
			contentResult = "您购买产品(订单号："+param.getOrderId()+")消费" + param.getScore() + "元";
		}else if (type == 13) {
			contentResult = "您购买产品(订单号："+param.getOrderId()+")失败消费" + param.getScore() + "元返回";
		}else if (type == 14) {//平台奖励手机充值
			contentResult = "您消费" + param.getScore() + "元充值话费"+ param.getScore() +"元";
		}else if (type == 15) {//充值返还
			contentResult = "您消费" + param.getScore() + "元充值话费"+ param.getScore() +"元 充值失败，奖励返回";
		}else if (type == 16) {
			contentResult = "赠送"+ param.getScore() +"元";
		}

		viewHolder.content.setText(contentResult);

		return convertView;
	}
}
