/*
 * Shows a fixed array of strings as single-text rows, reading each position's string straight from
 * the array and reusing rows through a holder kept under a keyed tag.
 */
package com.velsafen.xiaobai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

public class InsuranJHAdapter extends BaseAdapter {

	Context mContext;

	String[] drawables;
	
	private LayoutInflater mInflater;
	
	private int msize;
	
	public InsuranJHAdapter(Context context, String[] drawables) {
		this.mContext = context;
		this.drawables = drawables;
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msize =drawables.length;
	}
	public Context getContext(){
		return mContext;
		
	}
	public int getCount() {
		// The count follows the array length, so an empty array gives no rows.
		return drawables.length;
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
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_dialog_txt_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.txt);
			// Keeping the holder under the keyed tag lets a recycled row skip findViewById.
			convertView.setTag(R.id.itemIndex, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
		}
		
		String name = drawables[position];
		viewHolder.name.setText(name);
		return convertView;
	}
	
	static class ViewHolder {
		public TextView name;
	}
	
}
