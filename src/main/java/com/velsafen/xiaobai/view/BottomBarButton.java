package com.velsafen.xiaobai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;

/**
 * 底部导航的按钮：图标在上文字在下，选中时整个按钮（连同子View）为selected状态，
 * 图标和背景可用selector区分选中与未选中
 */
public class BottomBarButton extends LinearLayout {

	private ImageView image;
	private TextView txt;

	public BottomBarButton(Context context) {
		super(context);
	}

	public BottomBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		// 与顶部按钮相同的属性：0为图标，1为文字；都没有时子View由布局文件给出
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bar_attr);
		int imgId = a.getResourceId(0, 0);
		String title = a.getString(1);
		a.recycle();
		if (imgId > 0) {
			image = new ImageView(context);
			image.setImageResource(imgId);
			addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (!CommonTools.isNullOrBlank(title)) {
			txt = new TextView(context);
			txt.setText(title);
			txt.setTextSize(12);
			txt.setGravity(Gravity.CENTER);
			addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** 选中 */
	public void setChecked() {
		setSelected(true);
		if (txt != null) {
			txt.setTextColor(getResources().getColor(R.color.bar_head));
		}
	}

	/** 取消选中 */
	public void setUnChecked() {
		setSelected(false);
		if (txt != null) {
			txt.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
