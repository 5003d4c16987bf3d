package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsafen.xiaobai.bean.Business;

import java.util.List;

/**
 * 表情的一页：每页7列，点击某个表情（或删除键）回调OnFaceItemListener
 */
public class PageView extends LinearLayout {

	/** 每行显示的表情个数 */
	private static final int COLUMNS = 7;

	private List<Business> businesses;
	private OnFaceItemListener faceItemListener;

	public PageView(Context context, List<Business> businesses, OnFaceItemListener listener) {
		super(context);
		this.businesses = businesses;
		this.faceItemListener = listener;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		GridView gridView = new GridView(context);
		gridView.setNumColumns(COLUMNS);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new FaceAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (faceItemListener != null) {
					faceItemListener.clickItem(PageView.this.businesses.get(position));
				}
			}
		});
		addView(gridView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businesses == null ? 0 : businesses.size();
		}

		@Override
		public Object getItem(int position) {
			return businesses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = (ImageView) convertView;
			if (img == null) {
				img = new ImageView(getContext());
				int size = DensityUtil.dip2px(getContext(), 32);
				img.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int pad = DensityUtil.dip2px(getContext(), 4);
				img.setPadding(pad, pad, pad, pad);
			}
			img.setImageResource(businesses.get(position).getImgId());
			return img;
		}
	}

	/**
	 * 表情点击监听
	 */
	public interface OnFaceItemListener {
		public void clickItem(Business business);
	}
}
