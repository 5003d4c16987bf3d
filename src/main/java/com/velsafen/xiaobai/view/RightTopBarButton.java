/*
 * Top-bar button combining a label and an optional icon, both read from XML attributes when
 * inflated from a layout; the setters change them afterwards.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;

public class RightTopBarButton extends  LinearLayout{
	private Context mContext;
	private ImageView image;
	private TextView txt;
	private String title;
	private int imgId;
	/**
	 * Builds an empty layout: txt and image stay null, so the setters need the attribute
	 * constructor.
	 */
	public RightTopBarButton(Context context) {
		super(context);	
		mContext = context;
	}

	public RightTopBarButton(Context context,AttributeSet attrs) {
		super(context,attrs);	
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadView = inflater.inflate(R.layout.top_bar_right_button,null);
		// Index 1 of bar_attr gives the title and index 0 the icon; a missing icon yields -1.
		TypedArray attrArray=context.obtainStyledAttributes(attrs, R.styleable.bar_attr);
		title = attrArray.getString(1);
		imgId = attrArray.getResourceId(0,-1);
		txt = (TextView) loadView.findViewById(R.id.bar_text);
		// A null or blank title falls back to a fixed default label.
		if(CommonTools.isNullOrBlank(title)){
			txt.setText("返回");
		}else{
			txt.setText(title);
		}
		image = (ImageView) loadView.findViewById(R.id.bar_img);
		// Real resource ids are positive, so the -1 default hides the icon.
		if(imgId>0){
			image.setImageResource(imgId);
			
		}else{
			image.setVisibility(View.GONE);
		}
		addView(loadView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
	
	public void setText(String tx){
		txt.setText(tx);
	}
	public void setText(int txtId){
		txt.setText(txtId);
	}
	
	public void setImageResurce(int imageId){
		image.setImageResource(imageId);
	}
}
