/*
 * Third password-recovery step. It checks the new password and posts it with the mobile number and
 * type setPassWord to the findPwd endpoint. A response whose first entry matches setPassWord,
 * succeeds and carries a user replaces the current session. It finishes the stored login activity,
 * saves the smack id and autoLogin flag, stores the user in the local database and broadcasts the
 * user change. Two text buttons swap the field's input type to show or mask the password.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.FindPassParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 找回密码第三步
 */
public class FindPwdThreeActivity extends BaseActivity {

	@ViewInject(id = R.id.et_mobile_register_password)
	EditText psw;
	@ViewInject(click = "finishClick", id = R.id.finish)
	Button finish;
	@ViewInject(click = "hidePwd", id = R.id.hide_psw)
	TextView hide;
	@ViewInject(click = "showPwd", id = R.id.show_psw)
	TextView show;
	private String mobile;
	private QueryPostModel services;
	protected static final String tag = null;
	private UserDBServer db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		Constants.insuPlanApp.add(this);
		setContentView(R.layout.find_pwd_three_layout);
		db = new UserDBServer(this);
		setReturnButton();
		setTitle(getString(R.string.next_one_title));
	}

	public void finishClick(View v) {
		// The label switches to loading text before validation, so each rejected input restores
		// re_set_pwd before returning.
		finish.setText(R.string.loadingDialog);
		final String pwd = psw.getText().toString();
		if (CommonTools.isNullOrBlank(pwd)) {
			showWarnTipInfo(getString(R.string.input_password));
			finish.setText(R.string.re_set_pwd);
		} else {

			// Length uses trimmed text: "  abc12 " trims to "abc12", length 5, and is rejected;
			// the untrimmed pwd is what gets sent.
			if (pwd.trim().length() < 6 || pwd.trim().length() > 20) {
				showWarnTipInfo(getString(R.string.password_length_worng));
				finish.setText(R.string.re_set_pwd);
				return;
			}

			if (!XiaoBao.isValidPwd(pwd)) {
				showWarnTipInfo(getString(R.string.fail_password));
				finish.setText(R.string.re_set_pwd);
				return;
			}
			// The number is read from the intent extra "mobile" at submit time.
			mobile = getIntent().getStringExtra("mobile");
			param.put("mobile", mobile);
			showLoading(R.string.dualing);
			param.put("type", "setPassWord");
			param.put("password", pwd);
			showLoading(R.string.dualing);
			services = new QueryPostModel(this, Constants.appUrl
					+ "/app/user/findPwd.do", param, false);
			services.addListener(new OnAsynchDataListener() {

				@Override
				public void onSuccess(Object result) {
					hideLoadin();
					finish.setText(R.string.finish);
					finish.setEnabled(true);
					// This local param shadows the inherited request map inside the callback.
					FindPassParam param = (FindPassParam) result;
					if (param.getParam() != null && param.getParam().size() > 0) {
						FindPassParam.PasswordParam p = param.getParam().get(0);
						// Only the first entry is checked, and its type must be setPassWord for
						// any success handling.
						if (!CommonTools.isNullOrBlank(p.getType())
								&& p.getType().equals("setPassWord")) {
							// Both isSuccess and isErrorSms must be true; otherwise only the
							// failure event is logged and no tip is shown.
							if (p.isSuccess()&&p.isErrorSms()) {
								StatService.onEventDuration(
										FindPwdThreeActivity.this,
										"findpwd_reset_pwd_success", "pass",
										1);
								showSuccessTipInfo(R.string.reset_pwd_success);

								// The success tip shows even without a user, but the session
								// switch needs the returned user.
								if (p.getUser() != null) {
									// Finishes the login activity held in Constants.loginApp and
									// clears the reference.
									if (Constants.loginApp != null) {
										Constants.loginApp.finish();
										Constants.loginApp = null;
									}
									// 保存smackId
									Constants.userSmarkId = p.getUser().getSmackId();
									SystemPrefereUtil.setData(FindPwdThreeActivity.this,
											"userSmarkId", Constants.userSmarkId);

									SystemPrefereUtil.setData(FindPwdThreeActivity.this,
											"autoLogin", "true");

									Constants.userId = p.getUser().getId();
									LogUtil.Log("userId"+Constants.userId);

									// Constants.user is reloaded from the database after the
									// insert, not taken straight from the response.
									db.addUserInfo(p.getUser());
									Constants.user = db.loadUserInfo();
								
									//通知im更换用户
									sendBroadcast(new Intent("com.velsafen.xiaobai.im.chang.user"));
									// XiaoBao.chearApp runs 2000 ms later on this thread's looper,
									// after the success tip has been shown.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											XiaoBao.chearApp();
										}
									}, 2000);
								}
							} else {
								StatService
								.onEventDuration(
										FindPwdThreeActivity.this,
										"findpwd_reset_pwd_fail",
										"pass", 1);
							}
						}
					}

				}

				@Override
				public void onFail() {
					// A network failure restores the button and shows the un_net message.
					hideLoadin();
					finish.setText(R.string.finish);
					finish.setEnabled(true);
					showTipInfo(getString(R.string.un_net));
				}
			});
			services.start(new FindPassParam());
		}

	}

	/**
	 * 明文显示
	 */
	public void showPwd(View v) {
		// The tapped view hides itself and the hide view appears, so only one toggle is visible at
		// a time.
		v.setVisibility(View.GONE);
		// The variation flag is combined with TYPE_CLASS_TEXT, like the matching call in
		// hidePwd.
		psw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		hide.setVisibility(View.VISIBLE);
	}

	/**
	 * 密码显示
	 */
	public void hidePwd(View v) {
		// The password variation masks the typed characters again, the reverse of showPwd.
		psw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		v.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
	}
}
