/*
 * Lists the user's bank cards and lays out each row according to the card's review status:
 * pending, approved with a bank logo, or rejected with a reset action. For approved rows, the logo
 * comes first from the shared soft-reference cache, then from a local file. If neither gives an
 * image, the row starts an asynchronous load and a download into the local store. The async result
 * finds its row through a per-call key written into the logo's tag: imageLoadListener searches
 * R.id.lv_form for that key, so a row rebound since the request no longer matches and the image is
 * dropped.
 */
package com.velsafen.xiaobai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.MyBankItemParam;

import java.lang.ref.SoftReference;
import java.util.List;

public class MyBankListAdapter extends BaseAdapter {
	Activity mContext;
	List<MyBankItemParam> drawables;
	private LayoutInflater mInflater;
	private HomeSyncImageLoader imageLoader;
	/**
	 * Row count fixed at construction or at refushList; a null list in refushList gives zero.
	 */
	private int msize;

	public MyBankListAdapter(Activity context,
			List<MyBankItemParam> drawables) {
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

	public List<MyBankItemParam> getDrawables() {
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
		msize = arrayList == null ? 0 : arrayList.size();
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_bank_item2, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.wh_tx);
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.bank_img);
			viewHolder.edit = (TextView) convertView
					.findViewById(R.id.my_bank_item_genghuan);
			// Keyed tag for the holder, since the plain tag is overwritten with the card item on
			// each bind.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		MyBankItemParam item = drawables.get(position);
		convertView.setTag(item);

		String widnum = item.getCardNum();

		// Status 0 is pending: the logo and action are hidden, and the text quotes the last four
		// characters of the card number, so the number needs at least four; for example
		// 6222000011112222 shows 2222.
		if (item.getStatus() == 0) {
			viewHolder.logo.setVisibility(View.GONE);
			viewHolder.edit.setVisibility(View.GONE);
			viewHolder.name.setText("您尾号"
					+ widnum.substring(widnum.length() - 4) + "的银行卡正在审核中,请耐心等待......");
		} else if (item.getStatus() == 1) {
			viewHolder.logo.setVisibility(View.VISIBLE);
			viewHolder.edit.setVisibility(View.VISIBLE);
			// Numbers of four or fewer characters are shown whole, because there is nothing left
			// to mask.
			if (widnum.length() > 4) {
				viewHolder.name.setText("尾号:  "
						+ widnum.substring(widnum.length() - 4));
			} else {
				viewHolder.name.setText("尾号:  " + widnum);
			}
			String picPath = item.getBankPic();
			// The millisecond time is cast to int (unique per call), so the value wraps but still
			// serves as a per-call tag that links the async load back to this logo view.
			int vt = HomeSyncImageLoader.newKey();
			// The tag is set before any loading starts, so the listener can match this exact view
			// when the result arrives.
			viewHolder.logo.setTag(vt + "myBankImg");
			if (!CommonTools.isNullOrBlank(picPath)) {
				// The stored picture path is relative; prefixing the static URL gives the full
				// address, which also serves as the cache key.
				picPath = Constants.staticUrl + picPath;
				if (HomeSyncImageLoader.isExitImageFile(picPath, getContext(),
						Constants.wxbPicFile, true)) {
					Drawable imDra = null;
					if (HomeSyncImageLoader.imageCache.containsKey(picPath)) {// 判断缓存
						SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache
								.get(picPath);
						imDra = softReference.get();
					}
					if (imDra == null) {// 软引用里面不存在，则从文件获取
						imDra = HomeSyncImageLoader.getLocalImage(picPath,
								getContext(), Constants.wxbPicFile, true);
						HomeSyncImageLoader.imageCache.put(picPath,
								new SoftReference<Drawable>(imDra));
					}
					// A drawable from cache or file is shown and the method returns early,
					// skipping the network load; a null result falls through to it.
					if (imDra != null) {
						viewHolder.logo.setImageDrawable(imDra);
						return convertView;
					}
				}
				// The key vt is passed as the id the listener gets back; the listener rebuilds the
				// tag from it with the same myBankImg suffix.
				imageLoader.loadImage(vt, picPath, "" + vt, imageLoadListener,
						true);
				// Also saves the picture under Constants.wxbPicFile, the same store the local-file
				// check reads.
				HomeSyncImageLoader.downloadImage(picPath,
						Constants.wxbPicFile, null, getContext(), true);
			}
		} else {
			// Any status other than 0 or 1 is treated as rejected: the action text changes, the
			// logo is hidden, and the name is recolored, padded 18 pixels from the left and
			// centered vertically in its RelativeLayout parent.
			viewHolder.edit.setText("重新设置");

			viewHolder.logo.setVisibility(View.GONE);
			viewHolder.name.setText("您尾号"
					+ widnum.substring(widnum.length() - 4) + "的银行卡审核未通过!");
			viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.search_item_selected));
			viewHolder.name.setPadding(18, 0, 0, 0);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.name.setLayoutParams(rl);
		}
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
			// Looks for a view whose tag still equals this load's key; null means the row was
			// rebound to another card or is no longer in the list.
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
