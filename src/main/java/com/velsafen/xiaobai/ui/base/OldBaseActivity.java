package com.velsafen.xiaobai.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.WArrayList;
import com.android.framework.util.view.CustomToast;
import com.android.framework.vb.BackPressHandler;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.util.SystemBarTintManager;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.view.RightTopBarButton;
import com.velsafen.xiaobai.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

/**
 * 旧版界面的基类：异步结果通过 onProgressUpdate 回来，成功交给 asyncDatarefushUI，失败交给 asyncFail；
 * 标题栏、加载框和提示与 BaseActivity 相同。
 */
public class OldBaseActivity extends FinalActivity implements OnAsynchUpdateListener {
	protected int currentPage = 0;
	protected int maxPage = 1;
	protected int maxTotal = 0;
	/** 界面 onResume/onPause 时通知的监听者，所有界面共用 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	public LeftTopBarButton returnBtn;
	public HashMap<String, Object> param = new HashMap<String, Object>();
	protected LoadingWidget mLoadingWt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTop();
		XiaoBao.login(this);
		startService(new Intent(this, WXBService.class));
		startService(new Intent(this, ProctedService.class));
	}

	/**
	 * 沉浸式状态栏，同 BaseActivity.setTop
	 */
	public void setTop() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onProgressUpdate(boolean success, WArrayList result) {
		if (success) {
			asyncDatarefushUI(success, result);
		} else {
			asyncFail();
		}
	}

	protected void asyncDatarefushUI(boolean success, WArrayList result) {

	}

	protected void asyncFail() {

	}

	public void showLoading(String title) {
		try {
			hideLoadin();
			mLoadingWt = new LoadingWidget(this, title);
			mLoadingWt.show();
		} catch (Exception e) {
		}
	}

	protected void showLoading(int titleId) {
		try {
			hideLoadin();
			mLoadingWt = new LoadingWidget(this, titleId);
			mLoadingWt.show();
		} catch (Exception e) {
		}
	}

	public void hideLoadin() {
		if (mLoadingWt != null) {
			mLoadingWt.dismiss();
			mLoadingWt = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoadin();
	}

	/**
	 * 下一页，从0开始，不超过最后一页，同 BaseActivity.getNextPage
	 */
	protected int getNextPage() {
		if (maxPage == 1) {
			currentPage = 0;
			return 0;
		}
		currentPage = currentPage + 1 >= maxPage ? maxPage - 1 : currentPage + 1;
		return currentPage;
	}

	protected View.OnClickListener returnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	protected void setReturnButton() {
		setReturnButton(returnClickListener);
	}

	protected void setReturnButton(View.OnClickListener listener) {
		returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);
		returnBtn.setOnClickListener(listener);
		returnBtn.setVisibility(View.VISIBLE);
	}

	protected void setRightButton(String name, View.OnClickListener listener) {
		RightTopBarButton rightBtn = (RightTopBarButton) findViewById(R.id.bar_right_btn);
		rightBtn.setText(name);
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}

	protected void setRightButtonView(int view) {
		findViewById(R.id.publicTitleSave).setVisibility(view);
	}

	protected void setTitle(String title) {
		((TextView) findViewById(R.id.titV)).setText(title);
	}

	@Override
	public void setTitle(int titleid) {
		((TextView) findViewById(R.id.titV)).setText(titleid);
	}

	protected boolean isUserLogin() {
		return Constants.userId > -1;
	}

	protected void errorTip() {
		XiaoBao.showErrorTipInfo(this, R.string.un_net);
	}

	CustomToast customtoast;

	/**
	 * 显示一般的提示信息，同 BaseGroupActivity.showTipInfo
	 */
	public void showTipInfo(String msg) {
		cancelTipInfo();
		customtoast = new CustomToast(this);
		customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
		customtoast.showToast(5000);
	}

	/**
	 * 取消提示框的显示
	 */
	public void cancelTipInfo() {
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
	}

	protected void showData(int id) {
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		findViewById(id).setVisibility(View.VISIBLE);
	}

	protected void hideData(int id) {
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		findViewById(id).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		for (BackPressHandler listener : mListeners) {
			listener.activityOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		for (BackPressHandler listener : mListeners) {
			listener.activityOnPause();
		}
	}
}
