package com.velsafen.xiaobai.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.view.DensityUtil;

/**
 * 加载中的对话框：转圈加提示文字，默认文字为loadingDialog
 */
public class LoadingWidget extends Dialog {

	private String title;

	public LoadingWidget(Context context) {
		this(context, context.getString(R.string.loadingDialog));
	}

	public LoadingWidget(Context context, int titleId) {
		this(context, context.getString(titleId));
	}

	public LoadingWidget(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		Context context = getContext();
		int pad = DensityUtil.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		TextView txt = new TextView(context);
		txt.setText(title);
		txt.setTextColor(Color.BLACK);
		txt.setPadding(pad, 0, 0, 0);
		layout.addView(txt);
		setContentView(layout);
	}
}
