/*
 * Shows the group insurance introduction and lets the user phone the consultation line after
 * confirming in a dialog.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *团体投保介绍界面
 * 
 */
public class GroupInsuranceActivity extends BaseActivity{
	@ViewInject(id=R.id.group_insurance_consult_phone,click="consultPhone")
	private Button phone;
	private ConfrimDialog confrim;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_insurance_layout);
		setTitle("团体投保");
		setReturnButton();
		
	}


	/**
	 * A new dialog is built on every click; both buttons dismiss it and clear confrim, and only
	 * the right button "呼叫" places the call.
	 */
	public void consultPhone(View v){
		confrim = new ConfrimDialog(GroupInsuranceActivity.this,
				getString(R.string.app_name),"取消", "呼叫",
				"呼叫   000-00000000");
		// 事件监听
		confrim.addListener(new ConfrimDialog.ConfrimListener() {
			@Override
			public void onRightListener(View v) {
				confrim.dismiss();
				confrim = null;
				// ACTION_CALL dials immediately instead of opening the dialer, which Android
				// allows only with the CALL_PHONE permission.
				Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
           		startActivity(call);
			}
			@Override
			public void onLeftListener(View v) {
				confrim.dismiss();
				confrim = null;
			}
		});
		confrim.show();
		
	
	}

}
