/*
 * Binds product search results to rows of the product_list_item layout, or returns a shared search
 * layout for an entry flagged isSearch. For normal products, getView fills the name, age range,
 * condition, audience, sales count and price labels through one shared StringBuffer, then rebuilds
 * the coverage item list and sets the logo. The logo comes from the in-memory soft-reference
 * cache, else from the local picture file, else from an asynchronous load. An async result reaches
 * the row through imageLoadListener, which finds the ImageView by its per-bind tag inside the host
 * view.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.EnsureShowParam;
import com.velsafen.xiaobai.param.SearchProductParam;
import com.velsafen.xiaobai.view.ProductPriceItem;

import java.lang.ref.SoftReference;
import java.util.List;

public class ProductListAdapters extends BaseAdapter {

	/**
	 * When true, the condition text of each bound row is coloured red.
	 */
	private boolean isSearch = false;

	/**
	 * Shared by all labels and binds, so each text is built after setLength(0).
	 */
	private StringBuffer strs = new StringBuffer();

	/**
	 * Host view rather than a Context: it supplies the Context for the inflater and the image
	 * loader, and imageLoadListener searches it for R.id.lv_form to reach the row images.
	 */
	View mContext;

	/**
	 * Returned as the whole row for any product whose isSearch flag is set; this one instance is
	 * shared and is never inflated or filled here.
	 */
	LinearLayout searchLinearLayout;

	/** 产品列表 */
	List<SearchProductParam> drawables;

	private LayoutInflater mInflater;
	private HomeSyncImageLoader imageLoader;
	private LinearLayout.LayoutParams p;
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param drawables
	 */
	public ProductListAdapters(View context, List<SearchProductParam> drawables, boolean isSearch,
			LinearLayout searchLinearLayout) {
		this.mContext = context;
		this.isSearch = isSearch;
		this.drawables = drawables;
		this.searchLinearLayout = searchLinearLayout;
		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		imageLoader = new HomeSyncImageLoader(mContext.getContext(), true);
		mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		Constants.checkFile();
	}

	public Context getContext() {
		return mContext.getContext();
	}

	public List<SearchProductParam> getDrawables() {
		return drawables;
	}

	public int getCount() {
		return drawables.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchProductParam product = drawables.get(position);
		// A search placeholder entry skips all binding and returns the shared layout, ignoring
		// convertView.
		if (product.isSearch) {
			return this.searchLinearLayout;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_form_name);
			viewHolder.age = (TextView) convertView.findViewById(R.id.tv_form_age);
			viewHolder.durcation = (TextView) convertView.findViewById(R.id.tv_form_duration);
			viewHolder.unitd = (TextView) convertView.findViewById(R.id.tv_form_price_unit);
			viewHolder.suit = (TextView) convertView.findViewById(R.id.tv_form_crowd);
			viewHolder.ivNum = (TextView) convertView.findViewById(R.id.iv_num);
			viewHolder.orgiPrice = (TextView) convertView.findViewById(R.id.original_price);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_form_price);
			viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_form_price_detail);
			viewHolder.vLine = (LinearLayout) convertView.findViewById(R.id.ll_Insurance_price);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_form_icon);
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
			// A recycled view with no holder under R.id.itemIndex cannot be reused, such as the
			// search layout this adapter returns untagged. In that case a fresh row is inflated
			// exactly as when convertView is null.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.product_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_form_name);
				viewHolder.age = (TextView) convertView.findViewById(R.id.tv_form_age);
				viewHolder.durcation = (TextView) convertView.findViewById(R.id.tv_form_duration);
				viewHolder.unitd = (TextView) convertView.findViewById(R.id.tv_form_price_unit);
				viewHolder.suit = (TextView) convertView.findViewById(R.id.tv_form_crowd);
				viewHolder.ivNum = (TextView) convertView.findViewById(R.id.iv_num);
				viewHolder.orgiPrice = (TextView) convertView.findViewById(R.id.original_price);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_form_price);
				viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_form_price_detail);
				viewHolder.vLine = (LinearLayout) convertView.findViewById(R.id.ll_Insurance_price);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_form_icon);
				convertView.setTag(R.id.itemIndex, viewHolder);
			}
		}
		// The name label is written only for a non-blank name; age type 1 or 2 then adds the
		// matching suffix.
		if (!CommonTools.isNullOrBlank(product.getName())) {
			strs.setLength(0);
			strs.append(product.getName());
			if(product.getAgeType()==1){
				strs.append("(成年版)");
			}else if(product.getAgeType()==2){
				strs.append("(未成年版)");
			}
			viewHolder.name.setText(strs.toString());
		}
		int minageType=product.getMinAgeType();
		int maxageType=product.getMaxAgeType();
		// A maximum age of 1000 or more is shown as no limit. Otherwise the minimum and maximum
		// each get their unit from Constants.ageType, so both age types must be valid indexes into
		// that array; for example, 18 with type a and 60 with type b gives 18, ageType[a], a dash,
		// 60, ageType[b].
		if (product.getMaxAge() >= 1000) {
			strs.setLength(0);
			strs.append("不限");
			viewHolder.age.setText(strs.toString());
		} else {
			strs.setLength(0);
			strs.append(product.getMinAge()).append(Constants.ageType[minageType]).append("-")
			.append(product.getMaxAge()).append(Constants.ageType[maxageType]);
			viewHolder.age.setText(strs.toString());
		}
		if (isSearch) {
			viewHolder.durcation.setTextColor(this.mContext.getResources().getColor(R.color.red));
		}
		viewHolder.durcation.setText(product.getCondiContent());
		viewHolder.unitd.setVisibility(View.VISIBLE);
		viewHolder.suit.setText(product.getSuit());
		strs.setLength(0);
		strs.append(product.getSellNum());
		viewHolder.ivNum.setText(strs.toString());

		// Money type 6 shows the begin amount and hides the original price. The text is split at
		// the dot into a whole part for price and a fraction kept as it is for unit, so 99.5 gives
		// ￥99 and .5; text without a dot goes wholly to price and clears unit.
		if (product.getMoneyType() == 6) {
			strs.setLength(0);
			strs.append(product.getBeginMoney());
			String moneys = strs.toString();
			if (moneys.indexOf(".") > -1) {
				String[] sts = moneys.split("\\.");
				strs.setLength(0);
				strs.append("￥");
				strs.append(sts[0]);
				viewHolder.price.setText(strs.toString());
				strs.setLength(0);
				strs.append(".");
				strs.append(sts[1]);
				viewHolder.unit.setText(strs.toString());
			} else {
				strs.setLength(0);
				strs.append("￥");
				strs.append(moneys);
				viewHolder.price.setText(strs.toString());
				viewHolder.unit.setText("");
			}
			viewHolder.orgiPrice.setVisibility(View.GONE);
		} else {
			strs.setLength(0);
			strs.append("￥").append(product.getMoeny());
			viewHolder.orgiPrice.setText(strs.toString());
			double sellMoney = product.getSellMoney();
			double money = product.getMoeny();
			// The original price is struck through and shown only when the sell price differs from
			// it; the two doubles are compared exactly.
			if (sellMoney != money) {
				viewHolder.orgiPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.orgiPrice.setVisibility(View.VISIBLE);
			} else {
				viewHolder.orgiPrice.setVisibility(View.GONE);
			}
			strs.setLength(0);
			strs.append(sellMoney);
			String moneys = strs.toString();
			// The sell price is split the same way, but a one-digit fraction is padded to two
			// digits: 12.5 gives ￥12 and .50, and 12.0 gives ￥12 and .00.
			if (moneys.indexOf(".") > -1) {
				String[] sts = moneys.split("\\.");
				strs.setLength(0);
				strs.append("￥");
				strs.append(sts[0]);
				viewHolder.price.setText(strs.toString());
				strs.setLength(0);
				strs.append(".");
				if(sts[1].length()>=2){
					strs.append(sts[1]);
				}else{
					strs.append(sts[1]);
					strs.append("0");
				}
				viewHolder.unit.setText(strs.toString());
			} else {
				strs.setLength(0);
				strs.append("￥");
				strs.append(moneys);
				viewHolder.price.setText(strs.toString());
				viewHolder.unit.setText("");
			}
		}
		

		List<EnsureShowParam> typeVList = product.getEnsureShowList();

		// Clears coverage items left from the row's earlier product before adding one
		// ProductPriceItem per entry; a null or empty list leaves the container empty.
		viewHolder.vLine.removeAllViews();
		if (typeVList != null && typeVList.size() > 0) {
			for (EnsureShowParam tp : typeVList) {
				ProductPriceItem pItem = new ProductPriceItem(getContext().getApplicationContext(), tp.getName(),
						tp.getMoney());
				viewHolder.vLine.addView(pItem);
			}
		}
		// The plain tag holds the product, separate from the holder's keyed tag.
		convertView.setTag(product);
		String pic = product.getClogo();
		// Without a logo path, the row returns before its ImageView is tagged or loaded.
		if (CommonTools.isNullOrBlank(pic)) {
			return convertView;
		}
		// A per-bind load id (the millisecond time truncated to int, unique per call). The
		// ImageView is tagged "<id>proimg" so the listener can find it after an asynchronous load.
		int now = HomeSyncImageLoader.newKey();
		String url = Constants.staticUrl + pic;
		strs.setLength(0);
		strs.append(now).append("proimg");
		// The tag is set before the cache check, so it always names the newest load for this row.
		// A result for an older key, whose row has since been retagged, finds no view with that
		// tag and is dropped.
		viewHolder.img.setTag(strs.toString());
		strs.append(product.getClogo());
		if (HomeSyncImageLoader.isExitImageFile(url, getContext(), Constants.wxbPicFile, true)) {
			Drawable drawable = null;
			// The memory cache is checked first. A SoftReference cleared by the garbage collector
			// yields null, and the image then comes from the local file and is cached again.
			if (HomeSyncImageLoader.imageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache.get(url);
				drawable = softReference.get();
			}
			if (drawable == null) {
				drawable = HomeSyncImageLoader.getLocalImage(url, getContext(), Constants.wxbPicFile, true);
				if (drawable != null) {
					HomeSyncImageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
				}
			}
			// Only a drawable that was actually found returns here; otherwise the bind falls
			// through to the asynchronous load.
			if (drawable != null) {
				viewHolder.img.setImageDrawable(drawable);
				return convertView;
			}
		}

		strs.setLength(0);
		strs.append(now);
		// Starts the async load under the key now, so its result comes back to imageLoadListener
		// with that key; downloadImage is then called for the same url and Constants.wxbPicFile.
		imageLoader.loadImage(now, url, strs.toString(), imageLoadListener, true);
		HomeSyncImageLoader.downloadImage(url, Constants.wxbPicFile, null, getContext(), true);

		return convertView;

	}

	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {

		// Only logs the failed key; the row keeps whatever image it already had.
		public void onError(Integer t) {
			LogUtil.Log(t + "");
		}

		public void onImageLoad(Integer t, Drawable drawable) {
			// Looks up the row image by key plus "proimg" inside the host's R.id.lv_form. A row
			// that has left the list, or has been rebound with another key, is not found, and
			// nothing is set.
			ImageView imageView = (ImageView) mContext.findViewById(R.id.lv_form).findViewWithTag(t + "proimg");
			if (imageView != null && drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	};

	static class ViewHolder {
		public TextView name;
		public TextView age;
		public TextView durcation;
		public TextView unitd;

		public TextView suit;
		public TextView unit;
		public TextView ivNum;
		public TextView orgiPrice;
		public TextView price;
		public ImageView img;

		public LinearLayout vLine;

	}
}
