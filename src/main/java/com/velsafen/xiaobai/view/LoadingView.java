/*
 * Loading panel that switches between an animated GIF with a message and a failure message with a
 * retry icon. Every constructor calls initView, which inflates the layout, sets up the GIF and
 * wires the retry icon to the listener. onLoad shows the GIF and the loading text in the loading
 * colour and hides the retry icon. onFail does the reverse, showing the retry text in the other
 * colour. setTxt and setTxtColor change only the message.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.velsafen.xiaobai.R;

/**
 * 加载视图层
 * 
 * 
 */
public class LoadingView extends LinearLayout {

	private View loadView;
	private GifView prgbar;
	private TextView txt;
	private ImageView img;
	private Context mContext;
	private LoadingListener listener;

	/**
	 * The click handler reads this at tap time, so it may be set after construction.
	 */
	public void setListener(LoadingListener listener) {
		this.listener = listener;
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingView(Context context, LoadingListener ls) {
		super(context);
		this.listener = ls;
		initView(context);
	}

	public void setTxt(String txt){
		this.txt.setText(txt);
	}

	public void setTxtColor(int txtColor){
		this.txt.setTextColor(txtColor);
	}
	
	public void setTxt(int txt){
		this.txt.setText(txt);
	}
	
	/**
	 * Protected, so a subclass can replace how the panel is built; the show and hide methods
	 * expect prgbar, txt and img to be set.
	 */
	protected void initView(Context context) {
		mContext = context;
		loadView = LayoutInflater.from(context).inflate(
				R.layout.loading_view, null);
		prgbar = (GifView) loadView.findViewById(R.id.gif2);
		prgbar.setGifImage(R.drawable.load_img);
		//控制显示的方式
		prgbar.setGifImageType(GifView.GifImageType.COVER);
		txt = (TextView) loadView.findViewById(R.id.loadTxt);
		img = (ImageView) loadView.findViewById(R.id.refushbtn);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made while no listener is set do nothing.
				if (listener != null) {
					listener.onRefush(v);
				}
			}
		});
		addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	public void onLoad(Object obj) {
		prgbar.setVisibility(View.VISIBLE);
		txt.setTextColor(mContext.getResources().getColor(
				R.color.load_color));
		txt.setText(R.string.loading);
		img.setVisibility(View.GONE);
	}

	/**
	 * Same as onLoad, but shows the given string resource instead of the default loading text.
	 */
	public void onLoad(Object obj, int txtId) {
		prgbar.setVisibility(View.VISIBLE);
		txt.setTextColor(mContext.getResources().getColor(
				R.color.load_color));
		txt.setText(txtId);
		img.setVisibility(View.GONE);
	}

	public void onFail(Object obj) {
		prgbar.setVisibility(View.GONE);
		txt.setText(R.string.refush);
		txt.setTextColor(mContext.getResources().getColor(
				R.color.un_load_color));
		img.setVisibility(View.VISIBLE);
	}

	public interface LoadingListener {
		void onRefush(View view);
	}

}
