/*
 * Binds a list of maps to inflated share rows, where each map gives an image resource id under
 * "img" and a label under "name". The row count is taken once in the constructor, and each bind
 * looks up its views again and stores the map as the row's tag.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>>  drawables;
	private int msize;
	Context mContext;
	private boolean isResult=false;
	private LayoutInflater mInflater;
	private Drawable bottomLine;
	
	public ShareAdapter(Context context, ArrayList<HashMap<String, Object>>  drawables, boolean is) {
		mContext = context;
		this.drawables = drawables;
		this.isResult = is;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The count is fixed here, so adding entries to the list or removing them later does not
		// change what getCount reports.
		msize = drawables.size();
	}

	public Context getContext(){
		return mContext;
	}

	public ArrayList<HashMap<String, Object>>  getDrawables(){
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
		if(convertView == null)	{	
			convertView = mInflater.inflate(R.layout.moreshare_list_item, null);		
		}

		HashMap<String, Object> map = drawables.get(position);
		ImageView img = (ImageView)convertView.findViewById(R.id.image);
		if(isResult){
			
			// The "img" value must be a non-null Integer, because unboxing it for setImageResource
			// throws on null.
			Integer its = (Integer)map.get("img");
			if( null != its && its > 0 ){
				img.setImageResource(its);
			} else {
				img.setImageResource((Integer)map.get("img"));
			}
							
		} else {
			img.setImageResource((Integer)map.get("img"));
		}
		// The whole map becomes the row's plain tag, so code that holds the row view can get its
		// entry back.
		convertView.setTag(map);
		TextView username = (TextView)convertView.findViewById(R.id.text);
		// Concatenating with an empty string turns a null name into the text "null" and any other
		// object into its toString result.
		username.setText(map.get("name") + "");

		return convertView;
	}
}
