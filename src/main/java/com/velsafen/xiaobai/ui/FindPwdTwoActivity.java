/*
 * Second step of password recovery: the user enters a four-digit SMS code for the mobile number
 * passed in the Intent, and a 60-second countdown on the min_num label controls when a new code
 * can be requested. Requesting a code and checking it both go to the same findPwd.do endpoint
 * through QueryPostModel, with the "type" parameter choosing the action. A successful check opens
 * FindPwdThreeActivity with the mobile number. While the screen exists, a receiver registered in
 * onCreate and removed in onDestroy scans incoming SMS and, through the main-thread handler, fills
 * the code field by itself.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.FindPassParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * Function:找回密码第二步 输入验证码页面 
 *
 */
public class FindPwdTwoActivity extends BaseActivity {
	protected static final String tag = null;
	@ViewInject(click = "nextClick", id = R.id.psw_next)
	Button loginBtn;
	@ViewInject(click = "numClick", id = R.id.min_num)
	TextView min_num;
	@ViewInject(id = R.id.v_num)
	EditText smsNum;//验证码编辑框

	@ViewInject(id = R.id.num_text)
	TextView num_text;
	@ViewInject(id = R.id.phone_num)
	TextView phone_num;
	@ViewInject(id = R.id.phone_number)
	TextView phone_number;
	private QueryPostModel services;
	private UserDBServer db;
	private String mobile;//手机号码
	private Handler mHander = new Handler();
	/**
	 * Offset into the countdown: each tick shows 60 minus minis and then increments it, so
	 * starting at 1 the first tick shows 59.
	 */
	private int minis = 1;//初始化秒数
	private ConfrimDialog dialog;//弹出窗口
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.insuPlanApp.add(this);
		setTop();
		setContentView(R.layout.find_pwd_two_layout);
		// The first countdown starts as soon as the screen opens; the label shows 60 and stays
		// unclickable until smsDelayEnabldRun finishes.
		min_num.setText("60");
		min_num.setClickable(false);
		minis = 1;
		mHander.postDelayed(smsDelayEnabldRun, 1000);
		// mobile is the number sent to the server, while phoneNum below is only shown on screen.
		mobile = getIntent().getStringExtra("mobile");
		
		returnButton();
		setTitle(getString(R.string.next_one_title));
		
		String phoneNum=getIntent().getStringExtra("phoneNum");
		phone_number.setText(phoneNum);
		
		
		/*注册广播接收*/
		registerBoradcastReceiver();
		
	}
	
	/**
	 * 用户点击返回按钮,自己处理返回事件
	 */
	public void returnButton() {
		//返回按钮
		LeftTopBarButton returnBtn = (LeftTopBarButton)findViewById(R.id.bar_left_btn);
		returnBtn.setOnClickListener(returnBtnClickListener);
		returnBtn.setVisibility(View.VISIBLE);
	}
	
	// 返回按钮事件
		public View.OnClickListener returnBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Leaving asks for confirmation: the left button "不了" dismisses the dialog and
			    // finishes the activity, while the right button "再等一下" only dismisses it so the
			    // user keeps waiting for the code.
			    dialog = new ConfrimDialog(FindPwdTwoActivity.this,
						getString(R.string.app_name),"不了", "再等一下",
						"验证码短信可能略有延迟，请稍等");
				// 事件监听
				dialog.addListener(new ConfrimDialog.ConfrimListener() {
					@Override
					public void onRightListener(View v) {
						dialog.dismiss();
					}
					
					@Override
					public void onLeftListener(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();	
			}
		};
	
	
    
	/**
	 * 点击获取验证码
	 */
	public void numClick(View v) {
		// Requests a new code first, then restarts the countdown from the same state onCreate sets
		// up, restoring the hint text that the last tick cleared.
		getSmsNum();
		min_num.setText("60");
		min_num.setClickable(false);
		minis = 1;
		num_text.setText("秒后重新获取");
		// The label stays unclickable until the countdown ends, so only one tick chain runs.
		mHander.postDelayed(smsDelayEnabldRun, 1000);
	}

	/**
	 * 点击下一步
	 *
	 */
	public void nextClick(View v) {
		/**百度统计添加自定义事件**/
        StatService.onEventDuration(this,"findpwd_reset_pwd_click","pass",1);
		// The button text doubles as a busy indicator; it is set back to next on each validation
		// failure and in both network callbacks.
		loginBtn.setText(R.string.loadingDialog);
		//读取editText组件的值
		String smsstr = smsNum.getText().toString();
		if (CommonTools.isNullOrBlank(smsstr)) {
			showWarnTipInfo(getString(R.string.type_in_check_num));
			loginBtn.setText(R.string.next);
		}else if (smsstr.length() != 4) {
			showWarnTipInfo(getString(R.string.type_in_check_num_length));
			loginBtn.setText(R.string.next);
		} else {//验证码校验
			// Same param object that getSmsNum fills; type "smsNum" asks findPwd.do to verify the
			// code rather than send one.
			param.put("mobile", mobile);//电话
			param.put("smsNum", smsstr);//验证码
			//密码模块
			param.put("type", "smsNum");//校验验证码
			showLoading(R.string.dualing);//加载中的过程
			//网络请求
			services = new QueryPostModel(this, Constants.appUrl + "/app/user/findPwd.do", param,false);
			services.addListener(new OnAsynchDataListener() {
				@Override
				public void onSuccess(Object result) {
					hideLoadin();
					loginBtn.setText(R.string.next);
					loginBtn.setEnabled(true);
					// 转换后台传过来的FindPassParam类
					FindPassParam param = (FindPassParam)result;
					// Only the first entry of the result list is read; an empty list or a blank
					// type ends here with nothing shown beyond hiding the loading state.
					if (param.getParam() != null && param.getParam().size() > 0) {
						FindPassParam.PasswordParam p = param.getParam().get(0);
						if (CommonTools.isNullOrBlank(p.getType())) {
							return;
						}
						if (p.getType().equals("smsNum")) {
							// Both flags must be true to continue to FindPwdThreeActivity; any
							// other combination shows the reset failure tip.
							if (p.isSuccess() && p.isErrorSms()){
								//验证码验证通过
								//转向重新输入密码页
								Intent intent = new Intent(FindPwdTwoActivity.this,FindPwdThreeActivity.class);
								intent.putExtra("mobile", mobile.toString());
								startActivity(intent);
								
							}else{
								showErrorTipInfo(R.string.reset_pwd_fail,2800);
							}
						} 
					}
				}
				
				@Override
				public void onFail() {
					hideLoadin();
					loginBtn.setText(R.string.next);
					loginBtn.setEnabled(true);
					showTipInfo(getString(R.string.un_net));//显示信息
				}
			});
			services.start(new FindPassParam());//开始访问
		}
	}

	/**
	 * 获取验证码
	 * 
	 */
	protected void getSmsNum() {
		// No listener is attached here, so numClick restarts the countdown whatever the outcome of
		// this request.
		String pwd = mobile;//电话
		//密码模块
		param.put("mobile", pwd);//电话
		param.put("type", "getSmsNum");
		services = new QueryPostModel(this, Constants.appUrl + "/app/user/findPwd.do", param,false);
		services.start(new FindPassParam());
	}
	
	private Runnable smsDelayEnabldRun = new Runnable() {
		public void run() {
			// Trace from minis = 1: ticks show 59秒, 58秒 … 1秒; on that 59th tick minis reaches 60,
			// so the label switches at once to the retry text, becomes clickable, and no further
			// tick is posted.
			min_num.setText((60-minis) + "秒");
			minis++;
			if (minis >= 60) {
				// numClick sets minis back to 1 before the next countdown, so this 0 is never
				// displayed.
				minis = 0;
				min_num.setText("重新获取验证码");
				min_num.setClickable(true);
				num_text.setText("");
			} else {
				mHander.postDelayed(smsDelayEnabldRun, 1 * 1000);
			}
		}
	};
	
	
	
	/**================================短信拦截接收短信内容========================================**/
	//广播接收
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action=intent.getAction();
			LogUtil.Log("action");
			// Each PDU in the "pdus" extra is decoded on its own, so a multi-part message is
			// scanned part by part.
			if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
				try{
					Object[] pdus=(Object[])intent.getExtras().get("pdus");
					
					for(Object pdu:pdus){
						//构建短信对象
						byte[] pdusmessage=(byte[]) pdu;
						
						SmsMessage sms=SmsMessage.createFromPdu(pdusmessage);
	
						String message=sms.getMessageBody();
						
						LogUtil.Log("短信内容message：");
						
						String from=sms.getOriginatingAddress();
						
						LogUtil.Log("短信来源from ："+from);
						
						// A message needs a non-empty sender and a body containing 小白 before a
						// code is extracted, so unrelated texts with four-digit numbers are
						// ignored.
						if(!TextUtils.isEmpty(from))
						{
							if(message.indexOf("小白") >-1)
							{
								String code=patternCode(message);
								
							
								if(!TextUtils.isEmpty(code))
								{
									// The code travels as what = 1 under key "messagecode", the
									// pair handleMessage looks for.
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("messagecode", code);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
								
								
								
							}
						}
					}
				}catch(Exception e){
					
				}
			}
		}
	};
	
	//注册短信拦截广播接收
		public void registerBoradcastReceiver()
		{
			// Maximum priority places this receiver ahead of lower-priority receivers of the
			// ordered SMS broadcast.
			IntentFilter myIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			  //注册广播    
			 myIntentFilter.setPriority(Integer.MAX_VALUE);
			 myIntentFilter.addCategory("android.intent.category.DEFAULT");
			 registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	
	/**
	 * Matches a run of exactly four digits not touching other digits: "验证码1234，5分钟" gives 1234,
	 * while "123456" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	
	/**
	 * Created on the main thread without a Looper argument, so it runs on the main looper and may
	 * update smsNum directly.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					String codeMsg = msg.getData().getString("messagecode");
					// A blank code leaves whatever the user has already typed.
					if (!CommonTools.isNullOrBlank(codeMsg)) {
						smsNum.setText(codeMsg);
								}
					LogUtil.Log("得到的code");
					break;
			}
		}
		
	};

	
	/**从短信内容中提取4位验证码**/
	private String patternCode(String patternContent)
	{
		String res = null;
		if( !TextUtils.isEmpty(patternContent) )
		{
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			// find() returns the first qualifying run, so "2024 code 5678" yields 2024; null means
			// no code was found.
			if( matcher.find() )
			{
				res = matcher.group();
			}
		}
		return res;
	}

	
	/**取消广播注册**/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered would keep
		// referencing the destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
	}


}
