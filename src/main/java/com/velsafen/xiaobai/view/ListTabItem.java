/*
 * Single tab label: inflates the tab layout, sets its text to the given string and lets it fill
 * the parent.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

/**
 * 列表标签项
 * 
 *
 */
public class ListTabItem extends LinearLayout {
	
	private View loadView;

	public ListTabItem(Context context, String text) {
		super(context);
		
		loadView = LayoutInflater.from(context).inflate(R.layout.list_tab_item, null);
		
		TextView typeName = (TextView)loadView.findViewById(R.id.tv_tabs_item);
		typeName.setText(text);
		
		addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

}
