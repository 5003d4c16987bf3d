/*
 * Binds order records to rows of the order_manager_item layout for a list view. getView inflates a
 * row once and keeps its seven TextViews in a ViewHolder under the R.id.itemIndex tag. On each
 * bind it builds every label in one shared StringBuffer. A non-blank card number switches the row
 * to the car-order texts. The status label comes from wstatus when wstatus is present, and
 * otherwise from the order status combined with the insurance status; the bound order is left on
 * the row's plain tag.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.OrderInfoParam;

import java.math.BigDecimal;
import java.util.List;

/**
 * List adapter for order rows. It renders the items of the list passed in, in place, so changes to
 * that list show after notifyDataSetChanged. Every TextView is set on each bind, so recycled rows
 * keep no text from an earlier order.
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * Shared by every label of every bind, so each label starts with setLength(0); otherwise the
	 * text of the previous label would be prefixed to the next one.
	 */
	private StringBuffer strs = new StringBuffer(100);

	Context mContext;

	/** 订单列表 */
	List<OrderInfoParam> drawables;

	private LayoutInflater mInflater;

	/**
	 * Size taken once at construction; getCount reads the list's live size instead.
	 */
	private int msize;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param drawables
	 */
	public OrderListAdapter(Context context, List<OrderInfoParam> drawables) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msize = drawables.size();

	}

	public Context getContext() {
		return mContext;
	}

	public List<OrderInfoParam> getDrawables() {
		return drawables;
	}

	/**
	 * Reads the list on each call, so adding or removing orders and then calling
	 * notifyDataSetChanged changes the row count.
	 */
	public int getCount() {
		return drawables.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the order; the order bound to a row is found
	 * on that row's plain tag, which is set at the end of getView.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// are found once. A recycled row reuses the holder stored under R.id.itemIndex, which
		// leaves the plain tag free for the order.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_manager_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_order_name);
			viewHolder.username = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_order_submit_time);
			viewHolder.complany = (TextView) convertView.findViewById(R.id.iv_icon);
			viewHolder.order = (TextView) convertView.findViewById(R.id.order_arrow);
			viewHolder.money = (TextView) convertView.findViewById(R.id.tv_order_amount);
			viewHolder.ivNum = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		OrderInfoParam map = drawables.get(position);
		strs.setLength(0);
		// A non-blank card number marks a car-insurance order: the row shows a fixed title instead
		// of the product name, the plate number instead of the policyholder, and ncname instead of
		// shortName in the company field.
		if (!CommonTools.isNullOrBlank(map.getCardNum())) {
			strs.append("车险订单");
			viewHolder.name.setText(strs.toString());
		} else {
			strs.append(map.getName());
			
			// Age type 1 or 2 adds the matching suffix after the name; any other value leaves the
			// name bare.
			if(map.getAgeType()==1){
				strs.append("(成年版)");
			}else if(map.getAgeType()==2){
				strs.append("(未成年版)");
			}
			viewHolder.name.setText(strs.toString());
		}
		
		strs.setLength(0);
		if (!CommonTools.isNullOrBlank(map.getCardNum())) {
			strs.append("车牌号：").append(map.getCardNum());
			viewHolder.username.setText(strs.toString());
		} else {
			strs.append("投保人：").append(map.getUsername());
			viewHolder.username.setText(strs.toString());
		}
		strs.setLength(0);
		strs.append("提交时间：").append(map.getIssueDate());
		viewHolder.time.setText(strs.toString());
		if (!CommonTools.isNullOrBlank(map.getCardNum())) {
			viewHolder.complany.setText(map.getNcname());
		} else {
			viewHolder.complany.setText(map.getShortName());
		}
		strs.setLength(0);
		strs.append("订单号：").append(map.getOid());
		viewHolder.order.setText(strs.toString());
		strs.setLength(0);
		// When wstatus is 1 or 2, the amount label is set to the just-emptied buffer, so no price
		// shows; in every other case an amount is written.
		if (map.getWstatus() != null && (map.getWstatus().intValue() == 1 || map.getWstatus().intValue() == 2)) {
			viewHolder.money.setText(strs.toString());
		} else {
			// The three listed sell-insure ids always show ￥0.0, whatever their pay and goods
			// amounts.
			if(map.getSellInsureId() == 1001926L||map.getSellInsureId() == 1001925L||map.getSellInsureId() == 1001927L){
				strs.append("￥").append("0.0");
			}else{
				// Adds pay money and goods money through BigDecimal.valueOf, which uses each
				// double's shortest decimal text, so 0.1 plus 0.2 shows as 0.3 rather than
				// 0.30000000000000004. A null goods amount counts as 0.0, so 12.5 with null gives
				// ￥12.5.
				double goodmoney = map.getPayMoney();
				double baomoney = (null == map.getGoodsMoney() ? 0.0 : map.getGoodsMoney());
				strs.append("￥").append(BigDecimal.valueOf(goodmoney).add(BigDecimal.valueOf(baomoney)).doubleValue());
			}
			viewHolder.money.setText(strs.toString());
		}
		strs.setLength(0);

		// 1=待报价 2=待投保 3=待确定 4=待支付 5=待核保 6=核保失败 7=核保通过/待邮寄保单 8=已邮寄
		if (map.getWstatus() != null) {
			// A wstatus outside 1 to 8 matches no case and leaves the buffer empty, so the status
			// label is set to empty text.
			switch (map.getWstatus()) {
			case 1:
				strs.append("待报价 ");
				break;
			case 2:
				strs.append("待投保");
				break;
			case 3:
				strs.append("待确定");
				break;
			case 4:
				strs.append("待支付");
				break;
			case 5:
				strs.append("待核保");
				break;
			case 6:
				strs.append("核保失败");
				break;
			case 7:
				strs.append("核保通过/待邮寄保单");
				break;
			case 8:
				strs.append("已邮寄");
				break;
			}
			viewHolder.ivNum.setText(strs);
		} else {

			// When wstatus is null, the status comes from the order status, refined by the
			// insurance status. Some combinations, such as status 3 or 10 with an unmatched
			// insurance status, set no other text, so the status shows empty.
			viewHolder.ivNum.setText("");
			int status = map.getOrderStatus();
			int insuranceStatus = map.getIsInsuredStatus();

			// 待支付
			if (status == 1) {
				viewHolder.ivNum.setText("等待支付");
				// The later setText wins, so insurance status 11, 12 or 1, or 13 or 5 replaces the
				// waiting-for-payment text set just above.
				if (insuranceStatus == 11) {
					viewHolder.ivNum.setText("核保中");
				} else if (insuranceStatus == 12 || insuranceStatus == 1) {
					viewHolder.ivNum.setText("已生效");
				} else if (insuranceStatus == 13 || insuranceStatus == 5) {
					viewHolder.ivNum.setText("投保失败");
				}
			} else if (status == 0) {
				viewHolder.ivNum.setText("等待确认");
			}else if (status == 2 || status == 9 || status == 12) {
				if (insuranceStatus == 0 || insuranceStatus == 6) {
					viewHolder.ivNum.setText("投保中");
				} else if (insuranceStatus == 1) {
					viewHolder.ivNum.setText("已生效");
				} else if (insuranceStatus == 2) {
					viewHolder.ivNum.setText("已经注销");
				} else if (insuranceStatus == 3) {
					viewHolder.ivNum.setText("已被拒保");
				} else if (insuranceStatus == 4) {
					viewHolder.ivNum.setText("核保中");
				} else if (insuranceStatus == 5) {
					viewHolder.ivNum.setText("投保失败");
				} else if (insuranceStatus == 7) {
					viewHolder.ivNum.setText("已生效");
				} else if (insuranceStatus == 8) {
					viewHolder.ivNum.setText("已退保");
				} else if (insuranceStatus == 9) {
					viewHolder.ivNum.setText("已失效");
				}
			} else if (status == 4) {
				viewHolder.ivNum.setText("已取消");
			} else if (status == 5) {
				viewHolder.ivNum.setText("退款中");
			} else if (status == 6) {
				viewHolder.ivNum.setText("退款成功");
			} else if (status == 7) {
				viewHolder.ivNum.setText("退款失败");
			} else if (status == 11) {
				viewHolder.ivNum.setText("投保失败");
			} else {
				// Order statuses not listed above, such as 8, use only insurance statuses 11 to
				// 13; for example, status 8 with insurance status 12 shows the effective text.
				if (insuranceStatus == 11) {
					viewHolder.ivNum.setText("核保中");
				} else if (insuranceStatus == 12) {
					viewHolder.ivNum.setText("已生效");
				} else if (insuranceStatus == 13) {
					viewHolder.ivNum.setText("投保失败");
				}
			}
		}
		strs.setLength(0);
		// The plain tag holds the order and is separate from the holder's keyed tag, so the bound
		// order can be read back from the row.
		convertView.setTag(map);
		return convertView;
	}

	 static class ViewHolder {

		public TextView name;
		public TextView username;
		public TextView time;
		public TextView complany;
		public TextView order;
		public TextView money;
		public TextView ivNum;

	}

}
