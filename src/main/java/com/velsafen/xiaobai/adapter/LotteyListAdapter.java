/*
 * Shows lottery draw chances as rows of HTML text: a label, then the remaining count in red.
 * getView looks up each LotteyChangeItem by position, rebuilds the markup in one shared
 * StringBuffer and renders it with Html.fromHtml. refushList swaps in a new list and resets the
 * cached count before asking the list view to redraw.
 */
package com.velsafen.xiaobai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.LotteyChangeItem;

import java.util.List;

public class LotteyListAdapter extends BaseAdapter {
	Activity mContext;
	List<LotteyChangeItem> drawables;
	private LayoutInflater mInflater;
	private HomeSyncImageLoader imageLoader;
	/**
	 * Cached row count returned by getCount; only the constructor and refushList change it.
	 */
	private int msize;
	/**
	 * One buffer reused for every row instead of a new builder per call; it is cleared at the
	 * start of each bind, so rows must be bound one at a time on the UI thread.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	public LotteyListAdapter(Activity context,
			List<LotteyChangeItem> drawables) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new HomeSyncImageLoader(context, true);
		msize = drawables.size();
	}

	public Context getContext() {
		return mContext;
	}

	public List<LotteyChangeItem> getDrawables() {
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

	public void refushList(WArrayList arrayList) {
		this.drawables = arrayList;
		// A null list gives a count of zero, so the list view requests no rows from it.
		msize = arrayList == null ? 0 : arrayList.size();
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lottey_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.wh_tx);
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.bank_img);
			viewHolder.edit = (TextView) convertView
					.findViewById(R.id.my_bank_item_genghuan);
			// Keyed tag for the holder, because the plain tag receives the bound item on every
			// bind.
			convertView.setTag(R.id.itemIndex, viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		LotteyChangeItem item = drawables.get(position);
		// The plain tag holds the current item so click handlers can read it from the row view.
		convertView.setTag(item);

		stringBuffer.setLength(0);
		// Item id 1 uses a fixed label, and every other id uses the item's own name; for example a
		// name X with num 3 renders X, a fixed word, then 3 in red.
		if (item.getId() == 1) {
			stringBuffer.append("<html><head></head><body>")
					.append("出单抽奖").append("机会   <font color='red'>")
					.append(item.getNum()).append(
							"</font>次</body></html");
		} else {
			stringBuffer.append("<html><head></head><body>")
					.append(item.getName()).append("机会   <font color='red'>")
					.append(item.getNum()).append(
							"</font>次</body></html");
		}
		viewHolder.name.setText(Html.fromHtml(stringBuffer.toString()));
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public ImageView logo;
		public TextView status;
		public TextView edit;
	}

	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			ImageView imageView = (ImageView) mContext.findViewById(
					R.id.lv_form).findViewWithTag(t + "myBankImg");
			if (imageView != null && drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			LogUtil.Log(t + "");
		}

	};

}
