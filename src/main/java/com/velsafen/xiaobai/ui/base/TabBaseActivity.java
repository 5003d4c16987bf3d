package com.velsafen.xiaobai.ui.base;

import android.app.TabActivity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserListParam;

import java.util.HashMap;

/**
 * 底部标签页主界面的基类：重新登录用户（结果回到 onSuccess）和未读消息数量，同 BaseActivity
 */
public class TabBaseActivity extends TabActivity implements OnAsynchDataListener {
	protected ContentResolver mContentResolver;
	protected HashMap<String, Object> param = new HashMap<String, Object>();
	protected QueryPostModel service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onSuccess(Object result) {

	}

	@Override
	public void onFail() {

	}

	/**
	 * 用户数据重新载入：用保存的手机号和密码再登录一次，结果为 UserListParam
	 */
	protected void refushUser() {
		if (Constants.user != null) {
			LoginParam logparam = new LoginParam();
			logparam.setMobile(Constants.user.getMobile());
			logparam.setPassword(Constants.user.getPassword());
			try {
				logparam.setVersion(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode);
				logparam.setVersionName(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
			} catch (Exception e) {
			}
			param = CommonTools.setFiledMap(logparam);
			service = new QueryPostModel(this, this, Constants.appUrl + "/app/user/login.do", param, false);
			service.start(new UserListParam());
		}
	}

	/**
	 * 获取未读消息数量
	 */
	protected int getReadMsgNum(String selection, String[] wheres) {
		try {
			if (CommonTools.isNullOrBlank(Constants.userSmarkId)) {
				return 0;
			}
			int readNum = 0;
			Cursor cursor = mContentResolver.query(MsgProvider.CONTENT_URI,
					new String[] { "count(_id)" }, selection, wheres, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					readNum += cursor.getInt(0);
					LogUtil.Log("Num:" + readNum);
				}
				cursor.close();
			}
			return readNum;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
