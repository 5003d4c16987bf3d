/*
 * Binds a list of invited users to rows showing an invite number, a masked mobile number and a
 * colored review-status label. The constructor captures the list size once, and getView reads each
 * UserBaseParam by position. Each row reuses a ViewHolder kept under the R.id.itemIndex tag key,
 * which leaves the view's plain tag free to carry the bound item.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.UserBaseParam;

import java.util.List;

public class InviteFriendListAdapter extends BaseAdapter {
	Activity mContext;
	private List<UserBaseParam> drawables;
	private LayoutInflater mInflater;
	/**
	 * Row count taken once in the constructor, so getCount does not report items added to the list
	 * afterwards.
	 */
	private int msize;

	public InviteFriendListAdapter(Activity context,
			List<UserBaseParam> drawables, boolean isResult) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msize = drawables.size();
	}

	public Context getContext() {
		return mContext;
	}

	public List<UserBaseParam> getDrawables() {
		return drawables;
	}

	public int getCount() {
		return msize;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the UserBaseParam; the item is reachable through
		// getDrawables or the row's plain tag.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.invite_friend_list_item,
					null);
			viewHolder.numId = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.invite_friend_list_scroll_list_item_scroll_item_data1);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.invite_friend_list_scroll_list_item_scroll_item_data2);
			// The holder is stored under a keyed tag because the plain tag is overwritten with the
			// row's item further down.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		UserBaseParam item = drawables.get(position);
		if (item != null) {
			// A blank invite number is replaced by fixed placeholder text.
			viewHolder.numId.setText(CommonTools.isNullOrBlank(item
					.getInviteNum()) ? "认证通过才有" : item.getInviteNum());
			// Characters at indexes 3 to 6 are replaced with asterisks, so the mobile needs at
			// least seven characters; for example 12345678901 takes substring 4567 and shows
			// 123****8901.
			viewHolder.phone
					.setText(CommonTools.isNullOrBlank(item.getMobile()) ? "未  填  写"
							: item.getMobile().replace(
									item.getMobile().substring(3, 7), "****"));
			String str = "";
			Integer sta = item.getStatus();
			// Status codes 0 to 4 each have their own label, and any other value falls through to
			// the disabled label.
			if (sta == 0) {
				str = "认  证  中";
			} else if (sta == 1) {
				str = "认证通过";
			} else if (sta == 2) {
				str = "认证不通过";
			} else if (sta == 3) {
				str = "有效用户";
			} else if (sta == 4) {
				str = "没  认  证";
			} else {
				str = "禁        用";
			}
			// Only status 1 gets the darker gray, and every other status gets the lighter one;
			// because both branches set a color, a recycled row never keeps the color of its
			// previous item.
			if (sta == 1) {
				viewHolder.status.setTextColor(Color.rgb(96, 99, 102));
			} else {
				viewHolder.status.setTextColor(Color.rgb(189, 191, 190));
			}
			viewHolder.status.setText(str);

			convertView.setTag(item);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView numId;
		public TextView phone;
		public TextView status;
	}
}
