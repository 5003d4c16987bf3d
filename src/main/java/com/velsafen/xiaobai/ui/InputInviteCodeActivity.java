/*
 * Checks an invitation code with the server before registration. next posts the code to
 * checkInviteCode.do through POSTModelService and locks the button. The service reports back
 * through onProgressUpdate, which unlocks the button and reads services.outParamMap. A "success"
 * result opens RegisterActivity with parentId and the entered code. Any other result shows an
 * error dialog, and a failed request shows a network error.
 */
package com.velsafen.xiaobai.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class InputInviteCodeActivity extends BaseActivity implements     
	OnAsynchUpdateListener {

	/**
	 * Used only to force the soft keyboard closed when next is pressed.
	 */
	InputMethodManager imm;

	/** 线程服务类 */
	private POSTModelService services;
	@ViewInject(id = R.id.bt_invitecode, click = "next")
	Button next;
	
	@ViewInject(id = R.id.et_iv_num)
	EditText et_iv_num;
	
	@ViewInject(id = R.id.invitecode_info)
	TextView invitecode_info_btn;
	
	private StringBuffer strs = new StringBuffer();
	
	private ConfrimDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_invitecode);
		setTitle(getString(R.string.register));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setReturnButton();
	}
	 

	/**
	 * Click handler bound by ViewInject. A blank code shows a warning and sends no request.
	 */
	public void next(View v) {
		String inviteCode = et_iv_num.getText().toString();
		imm.hideSoftInputFromWindow(et_iv_num.getWindowToken(), 0);//强制隐藏键盘
		if (CommonTools.isNullOrBlank(inviteCode)) {
			showWarnTipInfo(R.string.ivt_num); 
		} else {
			// param is inherited and shared, so each press overwrites inviteCode.
			param.put("inviteCode", inviteCode);
			
			showLoading(R.string.dualing);

			services = new POSTModelService(this, this,
					Constants.appUrl + "/app/user/checkInviteCode.do", param);
			services.start();

			// The button stays disabled until the response arrives, which stops duplicate
			// requests.
			next.setText(R.string.loadingDialog);
			next.setEnabled(false);
		}

	}


	/**
	 * The button is restored and loading hidden first, whatever the outcome; the second setText
	 * leaves the label as R.string.next.
	 */
	public void asyncDatarefushUI(boolean result, WArrayList miscList) {
		next.setText(R.string.account_create);
		next.setEnabled(true);
		next.setText(R.string.next);
		hideLoadin();

		if (result) {
			// When outParamMap is null nothing is shown and the user stays on this screen.
			if (services.outParamMap != null) {
				String result_Code = services.outParamMap.get("result").toString();
				String parentId = services.outParamMap.get("parentId").toString();
				if(!"success".equals(result_Code)){//判断是否为成功，如果是，进入注册页面，如果不是，弹出对话框
					// Only the left button ("我知道了") has a label; it closes the dialog and clears
					// the field. The right handler does nothing.
					dialog = new ConfrimDialog(this, "提示", "我知道了", null, "邀请码错误，请重新比对再输入");
					dialog.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
							
						}
						
						@Override
						public void onLeftListener(View v) {
							InputInviteCodeActivity.this.dialog.dismiss();
							InputInviteCodeActivity.this.dialog = null;
						}
					});
					dialog.show();
					return ;
					
				}
				
				// Finishing here means back from registration does not return to this screen.
				Intent intent = new Intent(InputInviteCodeActivity.this,RegisterActivity.class);
				intent.putExtra("parentId", parentId);
				intent.putExtra("inviteCode", et_iv_num.getText().toString());
				startActivity(intent);
				finish();
			}

		} else {
			showErrorTipInfo(R.string.un_net);
		}
		LogUtil.Log("return");
	}

	@Override
	public void onProgressUpdate(boolean isDone, WArrayList misc) {
		// The service's isDone flag is passed on as the success flag.
		this.asyncDatarefushUI(isDone, misc);
	}
}
