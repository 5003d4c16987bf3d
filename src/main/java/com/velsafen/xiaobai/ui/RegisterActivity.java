/*
 * First step of registration. It collects a mobile number, checks it locally, and asks the server
 * whether the number is already registered before moving on. The agreement checkbox enables or
 * disables the next button through checkListener, and the clear icon follows the field's focus and
 * text. next validates the number, posts it to isMobileNumExists.do and disables the button until
 * the reply arrives. A "success" result offers to send an SMS code through SmsValidNumActivity;
 * any other result offers LoginActivity. Both confirm paths finish this screen, and the SMS path
 * passes the number plus the caller's "inviteCode" and "parentId" extras onward.
 */
package com.velsafen.xiaobai.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.UpadatePasswdParamInfo;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity{
    
    @ViewInject(id = R.id.regist_mobile_num)
    EditText registMobileNum;
    
    @ViewInject(id=R.id.clean_regist_mobile_num,click="cleanMobileNum")
    ImageView cleanMobileNum;
    
    
    @ViewInject(click = "next", id = R.id.bt_next_send_sms_valid_num)
    Button next;
 
    private CheckBox checkbtn;
    UserListParam params;
    private ConfrimDialog dialog;
    /**
     * A reused buffer for the agreement URL, cleared on every click.
     */
    private StringBuffer strs = new StringBuffer();
    InputMethodManager imm;
    private UserDBServer db;
    private QueryPostModel services;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTop();
	setContentView(R.layout.account_register);
	db = new UserDBServer(this);
	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	checkbtn = (CheckBox) findViewById(R.id.checkBox_auto_login);
	// checkListener acts only when the box changes state, so the button keeps its layout state
	// until the first toggle.
	checkbtn.setOnCheckedChangeListener(checkListener);
	setTitle(getString(R.string.register));
	setReturnButton();
	findViewById(R.id.regist_info_btn).setOnClickListener(registerInfoListener);
	
	
	// The clear icon shows only while the field both has focus and holds non-blank text.
	registMobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				cleanMobileNum.setVisibility(View.GONE);
			} else {
				EditText vv = (EditText)v;
				String text = vv.getText() + "";
				if(CommonTools.isNullOrBlank(text)) {
					cleanMobileNum.setVisibility(View.GONE);
				} else {
					cleanMobileNum.setVisibility(View.VISIBLE);
				}
			}
		}
	});
	// Text changes toggle the icon without checking focus.
	registMobileNum.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = s + "";
			if(CommonTools.isNullOrBlank(text)) {
				cleanMobileNum.setVisibility(View.GONE);
			} else {
				cleanMobileNum.setVisibility(View.VISIBLE);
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
    
    public void cleanMobileNum(View v){
    	registMobileNum.setText("");
    }
    
    public void next(View v) {
	// Records the click event before any validation, so taps that fail validation are counted too.
	StatService.onEventDuration(this, "registered_click", "pass", 1);
	final String mobileNum = registMobileNum.getText().toString();
	imm.hideSoftInputFromWindow(registMobileNum.getWindowToken(), 0);
	// Validation and the request run only while ll_login_type is visible; otherwise the tap only
	// hides the keyboard.
	if (findViewById(R.id.ll_login_type).getVisibility() == View.VISIBLE) {
	    // Checks run in this order: blank, then format through CommonTools.isMobileNO, then the
	    // agreement box. The first check that fails shows its warning and nothing is sent.
	    if (CommonTools.isNullOrBlank(mobileNum))
		showWarnTipInfo(R.string.type_in_mobile_num);
	    else if (!CommonTools.isMobileNO(mobileNum))
		showWarnTipInfo(R.string.check_mobile_number);
	    else if (!checkbtn.isChecked())
		showWarnTipInfo(R.string.check_regist_info);
	    else {
		showLoading(R.string.dualing);
		param.put("mobile", mobileNum);
		param.put("isNewVersion", true);
		
		services = new QueryPostModel(this, Constants.appUrl + "/app/user/isMobileNumExists.do",param, false);
		services.addListener(new OnAsynchDataListener() {

			@Override
			public void onFail() {
			    hideLoadin();
			    showErrorTipInfo(R.string.un_net);
			    // Re-enables next after a network failure so the user can retry.
			    next.setEnabled(true);
			}

			@Override
			public void onSuccess(Object arg0) {
			    hideLoadin();
			    next.setEnabled(true);
			    // A null reply hides the loading view but opens no dialog.
			    UpadatePasswdParamInfo  updatePasswd  =(UpadatePasswdParamInfo) arg0; 
			    
			    if(updatePasswd != null){
			    	if("success".equals(updatePasswd.getResult())){
			    		dialog = new ConfrimDialog(RegisterActivity.this, "确认手机号码", "取消", "好", "我们将发送手机验证码到这个号码\n" + mobileNum);
					    dialog.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
						    param.put("mobile", mobileNum);
						    Intent intent = new Intent();
						    intent.setClass(RegisterActivity.this, SmsValidNumActivity.class);
						    // The number is read from the field again here, not from mobileNum.
						    intent.putExtra("mobileNum", registMobileNum.getText().toString());
						    intent.putExtra("inviteCode", getIntent().getStringExtra("inviteCode"));
						    intent.putExtra("parentId", getIntent().getStringExtra("parentId"));
						    startActivity(intent);
						    dialog.dismiss();
						    dialog = null;
						    // Finishing removes this screen, so going back from the SMS step skips
						    // the number entry.
						    finish();
						}

						@Override
						public void onLeftListener(View v) {
						    dialog.dismiss();
						    dialog = null;
						}
					    });
					    dialog.show();
			    	}else{
			    		dialog = new ConfrimDialog(RegisterActivity.this, "确认手机号码", "重填手机号", "马上登录", "您的手机号码已经注册\n" + mobileNum);
					    dialog.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
						    param.put("mobile", mobileNum);
						    Intent intent=new Intent();
						    dialog.dismiss();
						    intent.setClass(RegisterActivity.this, LoginActivity.class);
						    startActivity(intent);
						    dialog = null;
						    finish();
						}
						@Override
						public void onLeftListener(View v) {
						    // "Re-enter number" empties the field and keeps the user on this
						    // screen.
						    registMobileNum.setText("");
						    dialog.dismiss();
						    dialog = null;
						}
					    });
					    dialog.show();
			    	}
			    }
			}
		});
		services.start(new UpadatePasswdParamInfo());
		// Disabled right after the request starts; both onFail and onSuccess turn it back on.
		next.setEnabled(false);
	    }
	}
    }
    
    /*
     * 注册信息
     */
    private View.OnClickListener registerInfoListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    Intent intent = new Intent(RegisterActivity.this, AdInfoActivity.class);
	    intent.putExtra("title", "小白使用协议");
	    // Resets the buffer so repeated clicks do not append the link twice.
	    strs.setLength(0);
	    strs.append(Constants.webLink).append("/p/regist_info.html");
	    intent.putExtra("url", strs.toString());
	    startActivity(intent);
	}
    };
    
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Checking the agreement enables next with the bt_create background, and unchecking
	    // disables it with disabled_btn. The isChecked test in next still guards the request
	    // independently.
	    if (isChecked) {
		next.setBackgroundResource(R.drawable.bt_create);
		next.setEnabled(true);

	    } else {
		next.setBackgroundResource(R.drawable.disabled_btn);
		next.setEnabled(false);
	    }
	}
    };

    
}
