/*
 * One selectable filter option for SearchItem: it shows a ValueParam's name, toggles its selected
 * look when tapped, and reports its index and text view to the given SearchItemClickListener.
 * Selection lives on the inner text view, which setSelected and isGetSelected write and read.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.ValueParam;

public class SearchButton extends LinearLayout{
	private Context mContext;
	private TextView txt;
	private String title;
	private SearchItem.SearchItemClickListener listener;
	private boolean isCheckBox=false;
	
	
	/**
	 * Only the four-argument constructor sets txt and mContext, which every method below relies
	 * on.
	 */
	public SearchButton(Context context) {
		super(context);	
	}

	public SearchButton(Context context,AttributeSet attrs) {
		super(context,attrs);	
	}

	public SearchButton(Context context,ValueParam param,final int index,SearchItem.SearchItemClickListener itemListener) {
		super(context);
		mContext = context;
		listener = itemListener;
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadView = inflater.inflate(R.layout.search_bar,null);
		title = param.getName();
		txt = (TextView) loadView.findViewById(R.id.bar_text);
		// SearchItem later replaces this tag with its own "searchBtn" plus index tag.
		setTag(param.getId());
		if(CommonTools.isNullOrBlank(title)){
			txt.setText("返回");
		}else{
			txt.setText(title);
		}
		txt.setTag(index);
		txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flip happens before the callback, so the listener sees the new state through
				// v.isSelected().
				v.setSelected(!v.isSelected());
				setSelected(v.isSelected());
				LogUtil.Log("index:"+index);
				listener.itemClick(index, (TextView)v);
			}
		});
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		addView(loadView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
	
	public void setText(String tx){
		txt.setText(tx);
	}
	
	public String getName(){
		return txt.getText().toString();
	}
	public void setText(int txtId){
		txt.setText(txtId);
	}
	
	
	/**
	 * Overrides View.setSelected without calling super, so only the text view's state and colour
	 * change: white when selected, search_item_selected otherwise.
	 */
	public void setSelected(boolean isSelected){
		if(isSelected){
			txt.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			txt.setTextColor(mContext.getResources().getColor(R.color.search_item_selected));
		}
		txt.setSelected(isSelected);
	}
	
	public boolean isGetSelected(){
		return txt.isSelected();
	}
	
}
