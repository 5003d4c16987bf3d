/*
 * Second registration step: sends an SMS code to the mobile number passed in the intent and then
 * submits that code to register. onCreate requests the SMS through loadData, starts a 60-second
 * resend countdown and registers a receiver that copies a four-digit code from an incoming message
 * into the input. next() posts the register request. Both requests reuse the services field and
 * the param map, and every reply reaches asyncDatarefushUI, which reads services.outParamMap from
 * whichever request was started last. A successful register moves on to UpdatePassWordActivity;
 * the receiver stays registered until onDestroy.
 */
package com.velsafen.xiaobai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class SmsValidNumActivity extends BaseActivity implements
		OnAsynchUpdateListener {
	@ViewInject(id = R.id.regist_smsvalid_num_input)
	EditText smsValidNum;
	@ViewInject(click = "cleanSmsValidNum", id = R.id.clean_sms_valid_num)
	ImageView cleanSmsValidNum;
	@ViewInject(id = R.id.send_mobile_num)
	TextView mobileNumText;
	@ViewInject(click = "next", id = R.id.bt_new_set_passwd)
	Button next;
	@ViewInject(id = R.id.send_smsvalidnum_second)
	TextView send_smsvalidnum_second;
	@ViewInject(id = R.id.send_smsvalidnum_second_count)
	TextView send_smsvalidnum_second_count;
	@ViewInject(click = "sendAgain", id = R.id.send_smsvalidnum_send_again)
	TextView send_smsvalidnum_send_again;
	/**
	 * Holds the most recently started request; asyncDatarefushUI reads its outParamMap, so a new
	 * request replaces the old one.
	 */
	private POSTModelService services;
	InputMethodManager imm;
	String mobileNum;
	private ConfrimDialog dialog;
	/**
	 * Countdown tick counter; the label shows 60 minus this value, so it starts at 1.
	 */
	private int seconds = 1;
	private Handler mHander = new Handler();
	//短信接收广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.Log("action");
			// Only messages that contain the app's keyword and have a non-empty sender are
			// searched for a code. Any exception while parsing the PDUs is ignored.
			if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				try {
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						byte[] pdu = (byte[]) obj;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						// 短信的内容
						String message = sms.getMessageBody();
						LogUtil.Log("收到短信");
						// 短息来源
						String from = sms.getOriginatingAddress();
						LogUtil.Log("短信来源from ："+from);
						if(!TextUtils.isEmpty(from)){
							if (message.indexOf("小白") > -1) {
								String code=patternCode(message);
								if(!TextUtils.isEmpty(code))
								{
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("messagecode", code);
									msg.setData(bundle);
									// Passes the code under "messagecode" with what=1, the only
									// case the handler below handles.
									handler.sendMessage(msg);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Matches a run of exactly four digits with no digit on either side, so "12345" gives no
	 * match.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				if (!CommonTools.isNullOrBlank(codeMsg)) {
					smsValidNum.setText(codeMsg);
				}
				LogUtil.Log("已得到验证码");
				break;
			}
		}
	};
	/**
	 * Back button asks for confirmation instead of closing at once: the left choice finishes the
	 * activity, and the right one only dismisses the dialog.
	 */
	private View.OnClickListener returnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog = new ConfrimDialog(SmsValidNumActivity.this, "提示", "不了",
					"再等一下", "验证码可能略有延迟，请稍等...");
			dialog.addListener(new ConfrimDialog.ConfrimListener() {

				@Override
				public void onRightListener(View v) {
					dialog.dismiss();
					dialog = null;
				}

				@Override
				public void onLeftListener(View v) {
					dialog.dismiss();
					dialog = null;
					finish();
				}
			});
			dialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		setContentView(R.layout.account_register_smsvalidnum);
		setTitle(getString(R.string.register_smsvalidnum));
		setReturnButton();
		mobileNum = getIntent().getStringExtra("mobileNum");
		mobileNumText.setText(mobileNum);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The same param map is sent by loadData to request the SMS code.
		param.put("mobile", mobileNum);
		param.put("isNewVersion", true);
		registerBoradcastReceiver();
		loadData();
		send_smsvalidnum_second_count.setText("60");
		send_smsvalidnum_send_again.setVisibility(View.GONE);
		// 倒记时60s秒后可以重发短信
		mHander.postDelayed(smsDelayEnabldRun, 1000);

		// The clear icon is shown only while the field has focus and holds non-blank text; the
		// text watcher keeps it in step while typing.
		smsValidNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					cleanSmsValidNum.setVisibility(View.GONE);
				} else {
					EditText vv = (EditText) v;
					String text = "" + vv.getText();
					if (CommonTools.isNullOrBlank(text)) {
						cleanSmsValidNum.setVisibility(View.GONE);
					} else {
						cleanSmsValidNum.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		smsValidNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = "" + s;
				if (CommonTools.isNullOrBlank(text)) {
					cleanSmsValidNum.setVisibility(View.GONE);
				} else {
					cleanSmsValidNum.setVisibility(View.VISIBLE);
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

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority so this receiver is placed first among ordered SMS broadcast receivers.
		myIntentFilter.setPriority(Integer.MAX_VALUE);
		myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	//通过正则表达式对短信内容进行解析.
	private String patternCode(String patternContent)
	{
		String code=null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find())
				code = matcher.group();
		}
		return code;
	}
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here, which pairs each registration with
		// one unregistration.
		super.onDestroy();
		// 注销短信息监听广播
		unregisterReceiver(mBroadcastReceiver);
	}

	public void cleanSmsValidNum(View v) {
		smsValidNum.setText("");
	}

	// 重新发送短信
	public void sendAgain(View v) {
		// Resets the countdown. The param map is rebuilt so that fields added by next(), such as
		// smsNum, are not sent with the resend request.
		seconds = 1;
		send_smsvalidnum_send_again.setVisibility(View.GONE);
		send_smsvalidnum_second_count.setText("60");
		send_smsvalidnum_second_count.setVisibility(View.VISIBLE);
		send_smsvalidnum_second.setVisibility(View.VISIBLE);
		param = new HashMap<String, Object>();
		param.put("mobile", getIntent().getStringExtra("mobileNum"));
		param.put("isNewVersion", true);
		loadData();
		mHander.postDelayed(smsDelayEnabldRun, 1000);
	}

	@Override
	public void setReturnButton() {
		returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);
		returnBtn.setOnClickListener(returnClickListener);
		returnBtn.setVisibility(View.VISIBLE);
	}

	public void next(View v) {
		String validNum = smsValidNum.getText().toString();
		if (CommonTools.isNullOrBlank(validNum)) {
			showWarnTipInfo("请输入验证码！");
		} else {
			imm.hideSoftInputFromWindow(smsValidNum.getWindowToken(), 0);
			// A fresh map holds the register fields, replacing the send-code params from onCreate.
			param = new HashMap<String, Object>();
			param.put("mobile", getIntent().getStringExtra("mobileNum"));
			param.put("isNewVersion", true);
			param.put("smsNum", smsValidNum.getText().toString());
			param.put("smackId", Constants.userSmarkId);
			param.put("sources", Constants.sources);
			param.put("regSource", 2);
			param.put("isNewVersion", true);// 新版本
			
			showLoading(R.string.dualing);
			services = new POSTModelService(this, this, Constants.appUrl
					+ "/app/user/register.do", param);
			services.start();
			// Disabled until asyncDatarefushUI re-enables it, which blocks duplicate submits while
			// the request runs.
			next.setEnabled(false);
		}

	}
	private Runnable smsDelayEnabldRun = new Runnable() {

		@Override
		public void run() {
			send_smsvalidnum_second_count.setText(""
					+ (60 - seconds));
			seconds++;
			if (seconds >= 60) {
				send_smsvalidnum_second_count.setVisibility(View.GONE);
				send_smsvalidnum_second.setVisibility(View.GONE);
				send_smsvalidnum_send_again.setVisibility(View.VISIBLE);
			} else {
				mHander.postDelayed(smsDelayEnabldRun, 1000);
			}
		}
	};
	/**
	 * Handles replies to both requests. Only replies with type "register" are examined, so a
	 * successful send-code reply changes nothing beyond re-enabling next. A failed request of
	 * either kind shows the network error tip.
	 */
	public void asyncDatarefushUI(boolean flag, WArrayList list) {
		next.setEnabled(true);
		hideLoadin();
		if (flag) {
			if (services.outParamMap != null) {
				String type = (String) services.outParamMap.get("type");
				if (!CommonTools.isNullOrBlank(type) && type.equals("register")) {
					boolean success = (Boolean) services.outParamMap.get("success");
					boolean isUnUser = (Boolean) services.outParamMap.get("isUnUser");
					boolean smsNumValid = (Boolean) services.outParamMap.get("smsNumValid");
					boolean smsTimeout = (Boolean) services.outParamMap.get("smsTimeout");
					boolean isHas = (Boolean) services.outParamMap.get("isHas");
					// isHas opens a choice between logging in and recovering the password, and the
					// checks below still run.
					if(isHas){
						dialog = new ConfrimDialog(this, "提示", "现在登录",
								"找回密码",getString(R.string.mobile_already_exit));
						dialog.addListener(new ConfrimDialog.ConfrimListener() {
							@Override
							public void onRightListener(View v) {
								startActivity(new Intent(SmsValidNumActivity.this, FindPwdOneActivity.class));
								dialog.dismiss();
								dialog = null;
								finish();
							}

							@Override
							public void onLeftListener(View v) {
								startActivity(new Intent(SmsValidNumActivity.this, com.velsafen.xiaobai.ui.LoginActivity.class));
								dialog.dismiss();
								dialog = null;
								finish();
							}
						});
						dialog.show();
					}
					// Checks run in priority order: SMS timeout, then isUnUser, then an invalid
					// code, and only then success.
					if (smsTimeout) {
						showWarnTipInfo(R.string.register_un_sms);
					} else {
						if (isUnUser) {
							showWarnTipInfo(R.string.register_get_sms);
						} else {
							if (!smsNumValid) {
								showWarnTipInfo(R.string.register_alert_sms);
							} else {
								if (success) {
									// Stops the countdown so its runnable does not keep posting to
									// views of a finished activity.
									mHander.removeCallbacks(smsDelayEnabldRun);
									Intent intent = new Intent();
									intent.setClass(SmsValidNumActivity.this,
											UpdatePassWordActivity.class);
									intent.putExtra("mobileNum", mobileNum);
									// parentId and inviteCode are passed straight through from
									// this activity's own intent.
									intent.putExtra("parentId",
											getIntent().getStringExtra("parentId"));
									intent.putExtra("inviteCode",
											getIntent().getStringExtra("inviteCode"));
									startActivity(intent);
									finish();
								}
							}
						}
					}
				}
			}
		} else {
			// 数据加载失败
			showErrorTipInfo(R.string.un_net);

		}
	}

	private void loadData() {
		LogUtil.Log("register");
		services = new POSTModelService(this, this, Constants.appUrl
				+ "/app/user/getMobileNum.do", param);
		services.start();
	}

	@Override
	public void onProgressUpdate(boolean flag, WArrayList list) {
		asyncDatarefushUI(flag, list);
	}

}
