/*
 * Top-bar back button made of an icon and a label, configured from XML attributes. The attribute
 * constructor reads bar_attr index 1 as the title and index 0 as the image. A blank title falls
 * back to a default text, and a missing image falls back to R.drawable.next.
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

/**
 * 顶部的返回键
 * 
 */
public class LeftTopBarButton extends LinearLayout {
	
	private ImageView image;
	private TextView txt;
	private String title;
	private int imgId;
	private Context mContext;

	/**
	 * Inflates no layout, so txt and image are left unset by this constructor.
	 */
	public LeftTopBarButton(Context context) {
		super(context);
		mContext = context;
	}

	public LeftTopBarButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		View loadView = LayoutInflater.from(context).inflate(R.layout.top_bar_left_button, null);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.bar_attr);
		title = a.getString(1);
		imgId = a.getResourceId(0,R.drawable.next);
		
		txt = (TextView)loadView.findViewById(R.id.bar_text);
		
		if(CommonTools.isNullOrBlank(title))
			txt.setText("返回");
		else
			txt.setText(title);

		image = (ImageView)loadView.findViewById(R.id.bar_img);
			
		// A resource id of 0 or less leaves the image that the layout already shows.
		if(imgId > 0)
			image.setImageResource(imgId);
		
		
		addView(loadView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	}

	/**
	 * The setters rely on txt and image, which only the attribute constructor looks up.
	 */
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
