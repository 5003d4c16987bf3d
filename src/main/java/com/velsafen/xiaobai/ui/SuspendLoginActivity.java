/*
 * Runs a phone-and-SMS-code login dialog. numClick checks the number, posts a code request and
 * starts a one-second countdown on mHander that keeps verificationRl unclickable until it ends.
 * sub checks both fields, saves the number as last_mobile and posts the login together with the
 * app version. On an accepted response, isLoginSuccess stores the first user in db, preferences
 * and Constants, a user-change broadcast is sent, the activity finishes, and pending messages are
 * fetched and, if any, inserted through mContentResolver before MsgActivity opens. onCreate must
 * run first because it creates imm, db and mContentResolver, which the click handlers use.
 */
package com.velsafen.xiaobai.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 快速登录
 */
public class SuspendLoginActivity extends BaseActivity{
	
	@ViewInject(id = R.id.input_phone_et)
	EditText phoneEt;
	
	@ViewInject(id = R.id.input_code_et)
	EditText codeEt;
	
	/**
	 * Both clear icons route to clearText, which tells them apart by view id.
	 */
	@ViewInject(click = "clearText", id = R.id.cr_phone_im)
	ImageView clearPhone;
	
	@ViewInject(click = "clearText", id = R.id.cr_code_im)
	ImageView clearCode;
	
	@ViewInject(id = R.id.verification_get)
    TextView verificationTx;
	
	/**
	 * The whole row takes the click; numClick makes it unclickable and the countdown's last tick
	 * makes it clickable again.
	 */
	@ViewInject(click = "numClick", id = R.id.verification_get_rl)
	RelativeLayout verificationRl;
	
	@ViewInject(click = "sub", id = R.id.subBtn)
	Button submitBtn;
	
	@ViewInject(click = "coloseThis", id = R.id.coloseImg)
	ImageView coloseIme;
	
	private UserDBServer db;
    
	/**
	 * Created only on the first message alert; while it is non-null, later alerts skip playback.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * 验证码倒计时已过的秒数
	 */
	private int minis = 1;

	/**
	 * Holds the last login response; the login success handler sets it before isLoginSuccess reads
	 * it.
	 */
	UserListParam params;
	
	InputMethodManager imm;
	
	private Vibrator vibrator; 
	
	/**
	 * 获取验证码要延迟的Handler
	 */
	private Handler mHander = new Handler();
	/**
	 * Each tick shows 60 - minis and then increments it. Starting from minis = 1, the first tick
	 * shows 59 and leaves 2; the tick that starts at 59 shows 1, reaches 60, and in the same run
	 * replaces the text with the link and re-enables the row.
	 */
	private Runnable smsDelayEnabldRun = new Runnable() {
		@Override
		public void run() {
			verificationTx.setText("验证码已发送，" + (60 - minis) + "秒后可重新获取。");
			minis++;
			if (minis >= 60) {
				minis = 0;
				String html = "<html><head></head><body><font color=\"#606366\">找不到领取时的短信验证码？</font><strong><font color=\"#FF0033\">点这里！</font></strong></body></html>";
				verificationTx.setText(Html.fromHtml(html));
				verificationRl.setClickable(true);
			} else
				mHander.postDelayed(smsDelayEnabldRun, 1000);
		}
	};
	
	/**
	 * The empty and format checks run only when getText() is non-null; otherwise the request and
	 * countdown go ahead unchecked.
	 */
	public void numClick(View v) {
		if(phoneEt.getText() != null ){
			if ("".equals(phoneEt.getText().toString()) || phoneEt.getText().toString().length() == 0) {
				showTipInfo("手机号不能为空！");
				return;
			}
			if(!isMobile(phoneEt.getText().toString())){
				showTipInfo("手机号格式不正确！");
				return;
			}
		}
		// Two events are logged under the same event id, differing only in their label.
		StatService.onEvent(this, "goto_login_getsms", "pass",1);
		StatService.onEvent(this, "goto_login_getsms", "eventLabel", 1);
		verificationRl.setClickable(false);
		getSmsValidNum();
		// minis is reset here so that every new request counts down from 59, whatever value the
		// previous countdown left behind.
		minis = 1;
		mHander.postDelayed(smsDelayEnabldRun, 1000);
	}
	
	QueryPostModel queryPostModel;
	
	/**
	 * Posts the mobile number to the SMS endpoint. The countdown started by numClick runs on its
	 * own timer whatever this request returns.
	 */
	public void getSmsValidNum(){
		param.put("mobile", phoneEt.getText().toString());
		
		queryPostModel = new QueryPostModel(
				SuspendLoginActivity.this,
				Constants.appUrl + "/app/user/firstGetSmsValidNumOrRegister.do", param, false);
		queryPostModel.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) result;
			}

			@Override
			public void onFail() {
			}
		});

		queryPostModel.start(new HashMap<String, Object>());
	}
	
	/**
	 * Delegates to CommonTools.isMobileNO.
	 */
	public static boolean isMobile(String mobile){
		return CommonTools.isMobileNO(mobile);
	}
	
	/**
	 * Checks the phone number the same way numClick does, then requires a non-empty code before it
	 * sends the login.
	 */
	public void sub(View v){
		if(phoneEt.getText() != null ){
			if ("".equals(phoneEt.getText().toString()) || phoneEt.getText().toString().length() == 0) {
				showTipInfo("手机号不能为空！");
				return;
			}
			if(!isMobile(phoneEt.getText().toString())){
				showTipInfo("手机号格式不正确！");
				return;
			}
		}
		
		if (codeEt.getText() != null ) {
			if ("".equals(codeEt.getText().toString()) || codeEt.getText().toString().length() == 0) {
				showTipInfo("验证码不能为空！");
				return;
			}
		}
		
		// The button stays disabled until either callback enables it again, which blocks repeat
		// submits while the request is in flight.
		submitBtn.setText(R.string.loadingDialog);
		submitBtn.setEnabled(false);
		
		imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(codeEt.getWindowToken(), 0);
		
		// The number is stored before the request, so it is kept even when the login fails.
		SystemPrefereUtil.setData(this,"last_mobile", phoneEt.getText().toString());
		
		showLoading(R.string.dualing);
        param.put("phone", phoneEt.getText().toString());
        param.put("smsvalid", codeEt.getText().toString());

        // If the package lookup throws, v and vn are left out and the login is still sent.
        try {
        	param.put("v", getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode);
        	param.put("vn", getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
        } catch (Exception e1) {
        }
		
        queryPostModel = new QueryPostModel(
				SuspendLoginActivity.this,
				Constants.appUrl + "/app/user/firstInstallAppUser.do", param, false);
		queryPostModel.addListener(new OnAsynchDataListener() {

			@Override
			public void onSuccess(Object result) {
				hideLoadin();
				submitBtn.setText("马上登录领话费");
				submitBtn.setEnabled(true);
				// The result is cast to UserListParam, matching the empty UserListParam passed to
				// start below.
				params = (UserListParam) result;
				if (params != null) {
					UserBaseListParam param = params.getParam();
					
					// When isPwd() is false, only the bad_smsValid tip is shown and nothing else
					// happens.
					if(!param.isPwd()){
						showErrorTipInfo(R.string.bad_smsValid, 2800);
					}else{
						if (param.isSuccess() && param.getUser() != null) {
							LogUtil.Log("login success");
							UserBaseParam user = param.getUser().get(0);
							// Status 5 shows unvalid_user_tip and status 3 shows
							// login_mobile_un_regist; any other status goes on to save the user.
							if (user != null && user.getStatus().intValue() == 5) {
								showErrorTipInfo(R.string.unvalid_user_tip, 2800);
							} else if(user != null && user.getStatus().intValue() == 3){
								showErrorTipInfo(R.string.login_mobile_un_regist, 2800);
							}else {
								// The boolean result is not checked; the code below runs whether
								// or not the user was saved.
								isLoginSuccess();
								// The insurance broadcast is sent only when the last navigation
								// target was InsuranceActivity.
								if(Constants.lastGotoClass != null && Constants.lastGotoClass == InsuranceActivity.class){
									sendBroadcast(new Intent("com.velsafen.xiaobai.product.insurance"));
								}
								Constants.loginApp = null;
								
								sendBroadcast(new Intent("com.velsafen.xiaobai.im.chang.user"));
								// finish() is called before the message request starts; its
								// callback still uses this activity for the content resolver, the
								// services and startActivity.
								finish();
								
								// This local map shadows the params field. It carries the smack id
								// and user id that isLoginSuccess just set in Constants.
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("fromSmarkId", Constants.user.getSmackId());
								params.put("userId", Constants.userId);
								QueryPostModel postModel = new QueryPostModel(new OnAsynchDataListener() {
									@Override
									public void onSuccess(Object result) {
										MsgListParam par = (MsgListParam) result;
										// With an empty result nothing happens: no rows, no
										// vibration, no sound and no MsgActivity.
										if (par.getResult().size() > 0) {
											for (MsgParam pa : par.getResult()) {
												ContentValues values = new ContentValues();
												values.put("status", pa.getStatus());
												values.put("fromSmarkId", pa.getFromSmarkId());
												values.put("fromUserId", pa.getFromUserId());
												values.put("toSmarkId", pa.getToSmarkId());
												values.put("toUserName", pa.getToUserName());
												values.put("toUserId", pa.getToUserId());
												values.put("sentTime", pa.getSentTime() + "");
												values.put("content", pa.getContent());
												values.put("fromStatus", pa.getFromStatus());
												values.put("isAritent", pa.getIsAritent());
												values.put("link", pa.getLink());
												values.put("pic", pa.getPic());
												values.put("title", pa.getTitle());
												values.put("onlyId", pa.getOnlyId());
												// Every fetched message is stored with type and
												// direct both set to 1.
												values.put("type", 1);
												values.put("direct", 1);
												mContentResolver.insert(MsgProvider.CONTENT_URI, values);
											}

											vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
											vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
											vibrator.vibrate(500);
											// Any error while setting up or playing the sound is
											// only printed, so MsgActivity still opens.
											try {
												Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
												if(mMediaPlayer == null){
													mMediaPlayer = new MediaPlayer();
													mMediaPlayer.setDataSource(SuspendLoginActivity.this, defaultUri);
												    mMediaPlayer.setLooping(false);
													mMediaPlayer.prepare();
													mMediaPlayer.start();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											startActivity(new Intent(SuspendLoginActivity.this, MsgActivity.class));
										}
									}
									@Override
									public void onFail() {
									}
								}, SuspendLoginActivity.this, Constants.appUrl + "/app/msg/getDtMsg.do", params, false);
								postModel.start(new MsgListParam());
							}
						}
					}
				}
			}

			@Override
			public void onFail() {
				// A failure restores the button the same way success does and shows the un_net
				// tip.
				hideLoadin();
				submitBtn.setText("马上登录领话费");
				submitBtn.setEnabled(true);
				showErrorTipInfo(R.string.un_net);
			}
		});

		queryPostModel.start(new UserListParam());
		
	}
	
	/**
	 * Saves the first returned user to the database, preferences and Constants, and only then
	 * returns true. This requires success and a user list. The result is not used by sub.
	 */
	private boolean isLoginSuccess() {
		boolean state = false;
		if (params != null) {
			UserBaseListParam param = params.getParam();
			if (param.isSuccess()) {
				LogUtil.Log("login success");
				if (param.getUser() != null) {
					UserBaseParam userpar = param.getUser().get(0);
					Constants.userId = userpar.getId();
					db.addUserInfo(userpar);
					
					// The user is read back from db rather than taken from userpar, so
					// Constants.user reflects what the database returns.
					Constants.user = db.loadUserInfo();
					
					SystemPrefereUtil.setData(this,"userId", userpar.getId().toString());
					// autoLogin is stored as the string "true".
					SystemPrefereUtil.setData(this,"autoLogin","true");
					
					Constants.userSmarkId = userpar.getSmackId();
					SystemPrefereUtil.setData(this,"userSmarkId", Constants.userSmarkId);
					
					state = true;
				}
			}
		}
		return state;
	}
	
	/**
	 * Each clear icon empties only its own field.
	 */
	public void clearText(View v){
		if(v.getId() == R.id.cr_phone_im)
			phoneEt.setText("");
		if(v.getId() == R.id.cr_code_im)
			codeEt.setText("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suspend_login);
		
		String html = "<html><head></head><body><font color=\"#606366\">找不到领取时的短信验证码？</font><strong><font color=\"#FF0033\">点这里！</font></strong></body></html>";
		verificationTx.setText(Html.fromHtml(html));
		
		View v = findViewById(R.id.sul_main);
		// Alpha 225 out of 255 makes the dialog background slightly see-through.
		v.getBackground().setAlpha(225);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		db = new UserDBServer(this);
		
		setInputListener();
		
		// Touches outside the dialog do not close it; coloseThis is the explicit close path.
		this.setFinishOnTouchOutside(false);
		
		mContentResolver = getContentResolver();
	}
	
	public void setInputListener(){
		// The phone field controls the submit button: any text enables it with the b_button style,
		// and an empty field disables it with disabled_btn and orange text. The code field's
		// watcher only toggles its clear icon.
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int l = phoneEt.getText().toString().length();
				if (l > 0) {
					clearPhone.setVisibility(View.VISIBLE);
					submitBtn.setEnabled(true);
					submitBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.b_button));
					submitBtn.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					clearPhone.setVisibility(View.INVISIBLE);
					submitBtn.setEnabled(false);
					submitBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.disabled_btn));
					submitBtn.setTextColor(Color.parseColor("#ff6503"));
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
		
		codeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int l = codeEt.getText().toString().length();
				if (l > 0) {
					clearCode.setVisibility(View.VISIBLE);
					
				} else {
					clearCode.setVisibility(View.INVISIBLE);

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
	
	/**
	 * Closes the dialog without logging in.
	 */
	public void coloseThis(View v){
		finish();
	}
	
}
