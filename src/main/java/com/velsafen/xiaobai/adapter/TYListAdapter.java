/*
 * Shows a list of items with a name, a percentage and a logo fetched from a static host path. A
 * logo comes first from the shared soft-reference cache or a local file and is set at once.
 * Failing that, an asynchronous load starts, and its listener finds the row's image view inside
 * the activity's lv_form view by a per-bind tag. The listener therefore depends on the adapter's
 * activity containing that view.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.TiYongItem;

import java.lang.ref.SoftReference;
import java.util.List;

public class TYListAdapter extends BaseAdapter {

	List<TiYongItem>  drawables;
	private int msize;
	Activity mContext;

	private LayoutInflater mInflater;
	
	private HomeSyncImageLoader imageLoader;
	/**
	 * Receives the key passed to loadImage; if the row has been rebound since, its logo tag holds
	 * a newer key, the lookup returns null and the late image is dropped.
	 */
	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {
		public void onImageLoad(Integer t, Drawable drawable) {
			ImageView img = (ImageView) mContext.findViewById(R.id.lv_form).findViewWithTag(t + "tsyimg");
			if (img != null && drawable != null) {
				img.setImageDrawable(drawable);
			}
		}
		// Failures are only logged with the key, and the logo keeps whatever it last showed.
		public void onError(Integer t) {
			LogUtil.Log(t + "");
		}
	};
	
	public TYListAdapter(Activity context, List<TiYongItem>  drawables) {
		mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msize = drawables.size();
		imageLoader = new HomeSyncImageLoader(context , true);
	}

	public Context getContext(){
		return mContext;
	}

	public List<TiYongItem>  getDrawables(){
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
	
	/**
	 * Replaces the list by reference and asks the view to re-query the count and rebind visible
	 * rows.
	 */
	public void refushList(WArrayList drawables) {
		this.drawables =  drawables; 
		this.notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public TextView name; // 产品名称
		public TextView tiMoney;
		public ImageView logo;
		public Integer id; // 唯一id
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null)	{	
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tiyong_item, null);		
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.tiMoney = (TextView)convertView.findViewById(R.id.tyo);
			viewHolder.logo = (ImageView)convertView.findViewById(R.id.iv_form_icon);
			// The holder lives under the itemIndex key because the plain tag is overwritten with
			// the item on each bind.
			convertView.setTag(R.id.itemIndex, viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		
		// A per-bind number, unique per call. This value is both the load request id and the logo's tag
		// key, and the listener lookup relies on the two matching.
		int now = HomeSyncImageLoader.newKey();
		final TiYongItem map = drawables.get(position);	
		viewHolder.name.setText(map.getName());
		viewHolder.logo.setTag(now + "tsyimg");
		// The cast drops any fractional part, so a value of 5.9 shows as 5%.
		viewHolder.tiMoney.setText((int) map.getTiMoney()+"%");
		String bankPic = map.getLogo();
		convertView.setTag(map);
		// A blank logo leaves the image view showing whatever the recycled row last displayed.
		if(!CommonTools.isNullOrBlank(bankPic)){
			String FilePath = Constants.staticUrl+bankPic;
			// The cache is consulted only when the file is already stored locally; the soft
			// reference may have been cleared by the collector, and the null check below covers
			// that by reading from disk and caching again.
			if(HomeSyncImageLoader.isExitImageFile(FilePath, getContext(), Constants.wxbPicFile, true)){
				Drawable dra = null;
				if(HomeSyncImageLoader.imageCache.containsKey(FilePath)){
					SoftReference< Drawable> softReference = HomeSyncImageLoader.imageCache.get(FilePath);
					dra = softReference.get();
				}
				if(dra == null){
						dra= HomeSyncImageLoader.getLocalImage(FilePath, getContext(), Constants.wxbPicFile,true);
						HomeSyncImageLoader.imageCache.put(FilePath, new SoftReference<Drawable>(dra));
				}	
				// Returning here skips the asynchronous load, while a null result from the local
				// read falls through to the network path.
				if (dra != null) {
					viewHolder.logo.setImageDrawable(dra);				
					return convertView;
				}
			}
			// Starts the asynchronous load keyed by this bind's number, then calls downloadImage
			// with the same path and picture folder used by the local-file check above.
			imageLoader.loadImage(now, FilePath ,now+"" , imageLoadListener,true);		
			HomeSyncImageLoader.downloadImage(FilePath, Constants.wxbPicFile, null, getContext(), true);
		}
		return convertView;
	}
}
