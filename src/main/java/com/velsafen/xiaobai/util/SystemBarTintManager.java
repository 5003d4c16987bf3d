package com.velsafen.xiaobai.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：窗口设为透明状态栏（导航栏）后，在状态栏（导航栏）的位置下面铺一个着色的View
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;
	private View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
		int flags = win.getAttributes().flags;
		boolean statusTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		boolean navTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		Resources res = activity.getResources();
		if (statusTranslucent) {
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getSystemDimen(res, "status_bar_height"));
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			mStatusBarTintView.setVisibility(View.GONE);
			decorViewGroup.addView(mStatusBarTintView);
		}
		if (navTranslucent) {
			mNavBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getSystemDimen(res, "navigation_bar_height"));
			params.gravity = Gravity.BOTTOM;
			mNavBarTintView.setLayoutParams(params);
			mNavBarTintView.setVisibility(View.GONE);
			decorViewGroup.addView(mNavBarTintView);
		}
	}

	private static int getSystemDimen(Resources res, String name) {
		int resourceId = res.getIdentifier(name, "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	/** 状态栏是否着色（窗口为透明状态栏时有效） */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** 导航栏是否着色（窗口为透明导航栏时有效） */
	public void setNavigationBarTintEnabled(boolean enabled) {
		if (mNavBarTintView != null) {
			mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** 状态栏和导航栏的颜色 */
	public void setTintColor(int color) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
		if (mNavBarTintView != null) {
			mNavBarTintView.setBackgroundColor(color);
		}
	}
}
