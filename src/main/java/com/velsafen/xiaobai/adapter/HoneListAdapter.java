/*
 * Builds menu-style rows from maps that hold an image resource, an optional right-side image, an
 * optional count badge and a name that may contain HTML. The row count is taken once in the
 * constructor, and the isResult flag chooses how the "img" entry is read. getView reuses rows
 * through a holder under a keyed tag and puts the row's map in the plain tag.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HoneListAdapter extends BaseAdapter {

	Context mContext;

	ArrayList<HashMap<String,Object>> drawables;
	
	private LayoutInflater mInflater;
	
	private int msize;
	
	private Drawable bottomLine;
	
	private boolean isResult=false;

	public HoneListAdapter(Context context, ArrayList<HashMap<String,Object>> drawables,boolean result) {
		this.mContext = context;
		this.drawables = drawables;
		isResult = result;
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The count is fixed here, so entries added to the list later are not shown until a new
		// adapter is made.
		msize =drawables.size();
	}
	
	public Context getContext(){
		return mContext;
		
	}
	public ArrayList<HashMap<String,Object>> getDrawables(){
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder =null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.home_image);
			viewHolder.num = (TextView) convertView.findViewById(R.id.msg_notice_count_text);
			viewHolder.rightimg = (ImageView) convertView.findViewById(R.id.right_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		
		HashMap<String,Object> map = drawables.get(position);
		
			// With isResult set, the image entry is read as an Integer that may be absent.
			if(isResult){
				Integer its = (Integer) map.get("img");
				// A missing or non-positive image id clears the image.
				if(its == null||its<=0){
					viewHolder.img.setImageDrawable(null);
				}else{
					viewHolder.img.setImageResource(its);
				}
				
			}else{
				// Without isResult, any value other than the empty string is cast to an Integer
				// resource id.
				if(!"".equals(map.get("img")))
				viewHolder.img.setImageResource((Integer)map.get("img"));
			}
		
				Integer rightimg = (Integer) map.get("rightimg");
				// The right image and the count are hidden when missing, zero or negative, and
				// shown again otherwise, because a recycled row may carry the previous row's
				// state.
				if(rightimg==null||rightimg<=0){
					viewHolder.rightimg.setVisibility(View.GONE);
				}else{
					viewHolder.rightimg.setImageResource(rightimg);
					viewHolder.rightimg.setVisibility(View.VISIBLE);
				}
				Integer count =(Integer) map.get("num");
				if(count==null||count<=0){
					viewHolder.num.setVisibility(View.GONE);
				}else{
					viewHolder.num.setText(count+"");
					viewHolder.num.setVisibility(View.VISIBLE);
				}
				
		// Only row 10 gets a red background and white text. Every other row is reset to white with
		// the index colour, so a recycled row loses the highlight.
		if(position == 10){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(Color.WHITE);
			viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.index_color));
		}
		convertView.setTag(map);
		// A name containing "<html>" is rendered as HTML; "name" must be present because toString
		// is called on it.
		if(map.get("name").toString().indexOf("<html>")>-1){
			viewHolder.name.setText(Html.fromHtml(map.get("name")+""));
		}else{
			viewHolder.name.setText(map.get("name")+"");
		}
		return convertView;
	}
	static class ViewHolder{
		public ImageView img;
		public ImageView rightimg;
		public TextView name;
		public TextView num;
	}
}
