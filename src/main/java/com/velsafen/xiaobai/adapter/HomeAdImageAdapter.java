/*
 * Feeds a looping advertisement carousel in which each page shows one picture. A picture comes
 * from an in-memory map, a shared soft-reference cache or a local file; otherwise it is loaded
 * asynchronously and also downloaded. getView tags each image view with a per-request key plus
 * "homeimg" so imageLoadListener can find it later, and stores the URL under a keyed tag for the
 * listener to read. Every finished load, failed or not, is recorded in successMap. showView
 * replaces the loading view with the carousel and its indicator once that map holds as many
 * entries as there are pictures.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.framework.util.FileUtils;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.HomePicParam;
import com.velsafen.xiaobai.view.ADVFlowcator;
import com.velsafen.xiaobai.view.AdvistViewFlow;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.HomeWidget;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdImageAdapter extends BaseAdapter {

	HomeWidget mHomeWidget;

	List<HomePicParam> drawables;
	
	private ADVFlowcator indic ;
	
	/**
	 * Row count reported to the carousel. It stays at Integer.MAX_VALUE when there are two or more
	 * pictures, so the carousel can keep scrolling while getView wraps positions onto the list.
	 */
	private Integer max=Integer.MAX_VALUE;
	
	/**
	 * Drawables already shown, keyed by full URL and held strongly for as long as the adapter
	 * lives.
	 */
	private Map<String, Drawable> mChildren;

	private LayoutInflater mInflater;
	
	private HomeSyncImageLoader imageLoader;
	
	private int msize;
	
	private HomeItemClickListener mListener;
	
	private AdvistViewFlow viewFlow;
	
	/**
	 * URLs or file names of pictures whose loading has ended; its size decides when showView
	 * reveals the carousel.
	 */
	private HashMap<String,String> successMap = new HashMap<String,String>();
	
	private boolean isClearImg = true;
	
    private Handler mHaner =new Handler();
    
	/**
	 * Reused buffer for building tags; each use clears it first with setLength(0).
	 */
	private StringBuilder strs = new StringBuilder();
	
	private Runnable clearPicRun = new Runnable() {
		
		public void run() {
			
			HomeSyncImageLoader.clearPic (getContext(),successMap);
		}
	};
	
	
	public HomeAdImageAdapter(HomeWidget homeWidget, List<HomePicParam> drawables, HomeItemClickListener _listener) {
		Constants.checkFile();
		mListener=_listener;
		this.mHomeWidget = homeWidget;
		this.drawables = drawables;
		imageLoader = new HomeSyncImageLoader(homeWidget.getContext(),true);
		mInflater = (LayoutInflater)homeWidget.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty list gives a count of 0, so getView is never asked for a row.
		if(drawables.size()<=1){
			max=drawables.size();
		}
		// Fixed at construction and used by the modulo in getView, so the list must not shrink
		// afterwards.
		msize=drawables.size();
		mChildren = new HashMap<String, Drawable>();
		viewFlow =(AdvistViewFlow) mHomeWidget.findViewById(R.id.viewflow);
		indic =(ADVFlowcator) mHomeWidget.findViewById(R.id.viewflowindic);
	}
	public Context getContext(){
		return mHomeWidget.getContext();
	}
	public List<HomePicParam> getDrawables(){
		return drawables;
	}
	public int getCount() {
		return max;
	}
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder =null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_ad_image_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		
		final int index =position;
		
		// Wraps the carousel position onto the list: with 3 pictures, position 7 shows picture 1.
		final int picIndex = position%msize;
		
		final HomePicParam param = drawables.get(picIndex);
		
		ImageView imageView = viewHolder.img;
		
		imageView.setClickable(true);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mListener !=null)
					mListener.itemClick(param,index);
			}
		});
		// A per-request key (the millisecond time truncated to int, unique per call); the listener
		// finds the view again through the tag now+"homeimg".
		int now = HomeSyncImageLoader.newKey();
		String pic = param.getPicUrl();
		String url = Constants.staticUrl+pic;
		strs.setLength(0);
		strs.append(now).append("homeimg");
		// The plain tag lets findViewWithTag locate this view later. A recycled view gets a new
		// key, so a late result for its old key finds no view.
		imageView.setTag(strs.toString());
		imageView.setTag(R.id.itemIndex, url);
		// Lookup order: this adapter's map first, then, if the file exists on disk, the shared
		// soft-reference cache, then decoding the local file.
		Drawable drawable = mChildren.get(url);
		if(drawable != null){
			imageView.setImageDrawable(drawable);
			showView();
		}else{
			if(HomeSyncImageLoader.isExitImageFile(url,getContext(),
					Constants.wxbPicFile, true)){
				drawable = null;
				if(HomeSyncImageLoader.imageCache.containsKey(url)){
					SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache.get(url);
					drawable = softReference.get();
				}
				if (drawable == null) {
					drawable =  HomeSyncImageLoader.getLocalImage(url,getContext(),
							Constants.wxbPicFile, true);
					
					if(drawable != null)
					HomeSyncImageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
					
				}
				if(drawable != null){
					imageView.setImageDrawable(drawable);
					mChildren.put(url, drawable);
					successMap.put(url, url);
					showView();
					// Returns early so a picture found locally is neither loaded again nor
					// downloaded.
					return convertView;
				}
			}
			
			strs.setLength(0);
			strs.append(now);
			// Starts the async load, which reports back under the numeric key, and a separate
			// download into the picture folder.
			imageLoader.loadImage(now, url,strs.toString(), imageLoadListener,true);
			HomeSyncImageLoader.downloadImage(url,Constants.wxbPicFile,null,getContext(),true);
		}
		return convertView;
	}
	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {
		
		public void onImageLoad(final Integer rowIndex, final Drawable drawable) {
			// The key passed back is the one set in getView; if the view has since been recycled,
			// this lookup returns null and the failure branch runs.
			ImageView img =(ImageView)mHomeWidget.findViewWithTag(rowIndex+"homeimg");
			if(img != null&&drawable !=null){
				img.setImageDrawable(drawable);
				String url = (String) img.getTag(R.id.itemIndex);
				successMap.put(FileUtils.urlToFileName(url), FileUtils.urlToFileName(url));
			}else{
				LogUtil.Log("加载图片失败1");
			}
			showView();
			
		}

		// Failures are recorded too, so the loading view still goes away when some pictures never
		// load.
		public void onError(final Integer rowIndex) {
			ImageView img =(ImageView)mHomeWidget.findViewWithTag(rowIndex+"homeimg");
			if(img != null){
				String url = (String) img.getTag(R.id.itemIndex);
				successMap.put(FileUtils.urlToFileName(url), FileUtils.urlToFileName(url));
			}
			LogUtil.Log("加载图片失败2");
			showView();
		}
	};

	protected void showView() {
		// Compares the number of entries with the number of pictures; duplicate keys collapse, so
		// one picture finishing twice counts once.
		if(successMap.values().size()>=drawables.size()){
			LoadingView loadingView = (LoadingView) mHomeWidget.findViewById(R.id.loadcontro);
			loadingView.setVisibility(View.GONE);
			viewFlow.setVisibility(View.VISIBLE);
			indic.setVisibility(View.VISIBLE);
		}
	}
	static class ViewHolder{
		public ImageView img;
	}
	public interface HomeItemClickListener{
		
		public void itemClick(HomePicParam _postValues,int index);
	}
}
