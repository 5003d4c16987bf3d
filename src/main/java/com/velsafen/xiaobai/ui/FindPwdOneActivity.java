/*
 * First step of password recovery. It checks the typed mobile number, posts it to the findPwd
 * endpoint with type findUser, and acts on the first entry of the returned FindPassParam list. An
 * unregistered number opens a dialog that can lead to RegisterActivity. A registered number that
 * reports success opens a confirmation dialog; confirming sends a getSmsNum request and moves to
 * FindPwdTwoActivity with the number. Focus and text listeners keep the clear icon shown only
 * while the field holds non-blank text.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.FindPassParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class FindPwdOneActivity extends BaseActivity {

	// UI references.
	@ViewInject(id = R.id.et_mobile_num_check)
	TextView mobile;
	@ViewInject(click = "nextClick", id = R.id.bt_netxt)
	Button loginBtn;
	private QueryPostModel services;
	private ConfrimDialog dialog;
	@ViewInject(click = "cleanPhoneClick", id = R.id.clean_num)
	ImageView image;
	private QueryPostModel postModel;
	protected static final String tag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the shared Constants.insuPlanApp collection on creation.
		Constants.insuPlanApp.add(this);
		setTop();
		setContentView(R.layout.find_pwd_one_layout);
		setReturnButton();
		setTitle(getString(R.string.next_one_title));
		StatService.onEventDuration(this, "findpwd_mobile", "pass",
				1);
		addListener();
	}

	/**
	 * Clearing the field fires the TextWatcher below, which hides the clear icon because the text
	 * is now empty.
	 */
	public void cleanPhoneClick(View v) {
		mobile.setText("");
	}

	public void addListener() {
		// Returning false leaves the editor action unconsumed, so the keyboard's default action
		// still runs.
		mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				return false;
			}
		});
		mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the icon; gaining focus shows it only when the field
				// has text that isNullOrBlank rejects.
				if (!hasFocus)
					image.setVisibility(View.GONE);
				else {
					// The cast assumes the view bound as a TextView is an EditText in the layout.
					EditText vv = (EditText) v;
					String text = vv.getText() + "";
					if (CommonTools.isNullOrBlank(text)) {
						image.setVisibility(View.GONE);
					} else {
						image.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Visibility is recomputed on every edit, so typing a digit shows the icon and
				// deleting down to blank text hides it.
				String text = s + "";
				if (CommonTools.isNullOrBlank(text)) {
					image.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void nextClick(View v) {

		StatService.onEventDuration(this, "findpwd_mobile_click", "pass",
				1);
		// Checks run in order: empty input, then mobile format, and only then the request.
		final String pwd = mobile.getText().toString();
		if (CommonTools.isNullOrBlank(pwd)) {
			showWarnTipInfo(R.string.type_in_mobile_num);
		} else if (!CommonTools.isMobileNO(pwd)) {
			showWarnTipInfo(R.string.check_mobile_number);
		} else {
			// param is an inherited map shared by every request on this screen; put overwrites the
			// mobile and type from any earlier tap.
			param.put("mobile", pwd);
			param.put("type", "findUser");
			showLoading(R.string.dualing);
			loginBtn.setText(R.string.loadingDialog);
			// The button stays disabled while the findUser request is pending; onSuccess and
			// onFail both restore its label and enable it.
			loginBtn.setEnabled(false);
			postModel = new QueryPostModel(this, Constants.appUrl
					+ "/app/user/findPwd.do", param, false);
			postModel.addListener(new OnAsynchDataListener() {

				@Override
				public void onSuccess(Object result) {
					hideLoadin();
					loginBtn.setText(R.string.next);
					loginBtn.setEnabled(true);
					// If the result is null or its list is empty, nothing more happens beyond the
					// button being restored.
					FindPassParam p = (FindPassParam) result;
					if (p != null) {
						if (p.getParam().size() > 0) {
							// isHas false means the number is not registered, so the registration
							// dialog is offered.
							if (!p.getParam().get(0).isHas()) {

								StatService.onEventDuration(
										FindPwdOneActivity.this,
										"findpwd_mobile_result_exists", "pass",
										1);
								dialog = new ConfrimDialog(
										FindPwdOneActivity.this,
										getString(R.string.app_name), "马上去注册",
										"确定", "该手机号码未注册，请核实！");
								// The right button only dismisses and logs; the left button opens
								// registration and closes this screen.
								dialog.addListener(new ConfrimDialog.ConfrimListener() {

									@Override
									public void onRightListener(View v) {
										dialog.dismiss();
										StatService
												.onEventDuration(
														FindPwdOneActivity.this,
														"findpwd_mobile_result_un",
														"pass", 1);

									}

									@Override
									public void onLeftListener(View v) {
										dialog.dismiss();
										StatService.onEventDuration(
												FindPwdOneActivity.this,
												"findpwd_mobile_result_register",
												"pass", 1);
										boolean on_off = false;
										Intent intent;
										if (on_off) {//未注册到邀请码
											intent = new Intent(
													FindPwdOneActivity.this,
													InputInviteCodeActivity.class);
										} else {
											intent = new Intent(
													FindPwdOneActivity.this,
													RegisterActivity.class);
											intent.putExtra("parentId","");
											intent.putExtra("inviteCode","");
										}
										startActivity(intent);
										finish();
									}
								});
								dialog.show();
							} else {
								// A registered number whose isSuccess is false gets no dialog or
								// message.
								if (p.getParam().get(0).isSuccess()) {
									dialog = new ConfrimDialog(
											FindPwdOneActivity.this,
											"确认手机号码", "取消",
											"好",
											"<html><head></head><body>我们将发送手机验证码到这个号码<br><font color=\"red\">"
													+ pwd
													+ "</font></body></html>");
									dialog.addListener(new ConfrimDialog.ConfrimListener() {

										@Override
										public void onRightListener(View v) {
											// The SMS request has no listener, so this screen
											// moves to step two without waiting for its result.
											getSmsNum();
											param.put("mobile", pwd);
											Intent intent = new Intent(
													FindPwdOneActivity.this,
													FindPwdTwoActivity.class);
											// phoneNum is the number checked at tap time; mobile
											// is read again from the field.
											intent.putExtra("phoneNum", pwd);
											intent.putExtra("mobile",
													mobile.getText().toString());
											startActivity(intent);
											finish();
										}

										@Override
										public void onLeftListener(View v) {
											dialog.dismiss();
											dialog = null;
										}
									});
									dialog.show();
								}
							}
						}
					}

				}

				@Override
				public void onFail() {
					hideLoadin();
					loginBtn.setText(R.string.next);
					loginBtn.setEnabled(true);
					showErrorTipInfo(R.string.un_net);
				}

				// Reuses the shared param map, switching type from findUser to getSmsNum, and
				// keeps the model in services.
				protected void getSmsNum() {
					param.put("mobile", pwd);
					param.put("type", "getSmsNum");
					services = new QueryPostModel(FindPwdOneActivity.this,
							Constants.appUrl + "/app/user/findPwd.do", param,
							false);
					services.start(new FindPassParam());
				}
			});
			// The listener is attached before start, so the findUser response reaches it.
			postModel.start(new FindPassParam());
		}

	}
}
