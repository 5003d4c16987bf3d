package com.android.framework.util.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义View的Toast，View由setView给出
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}
}
