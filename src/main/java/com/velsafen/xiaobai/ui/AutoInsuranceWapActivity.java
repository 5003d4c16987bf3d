/*
 * Hosts an auto-insurance web page in the base class's mwebview and connects it to native screens.
 * onCreate exposes an AutoInsuranceWapImpl object to page scripts as "wxb" before load() runs, so
 * the object is bound when the page's scripts first run. The promotion-fee button checks
 * Constants.user. With no user, or a user with status 4, it shows a dialog leading to login or
 * user info; any other user gets the page's showPromotionFee(). onActivityResult tells returning
 * screens apart by the int request codes and answers by calling into the page or into impl.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.ui.base.BaseWapActivity;
import com.velsafen.xiaobai.wap.impl.AutoInsuranceWapImpl;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.Locale;

/**
 * <p>
 * 类 名：AutoInsuranceWapActivity.java
 * </p>
 * <p>
 * 类 别：ui
 * </p>
 * 
 */
public class AutoInsuranceWapActivity extends BaseWapActivity {

	@ViewInject(id = R.id.bclose)
	public Button bclose;
	@ViewInject(id = R.id.publicTitleSave, click = "sendClientListener")
	public Button share;
	@ViewInject(id = R.id.autoTGFBtn, click = "clickTGFBtn")
	public Button autoTGFBtn;

	public Intent intent;
	public ConfrimDialog confrimDialog;

	/**
	 * onActivityResult tells results apart only by these codes, so each value must stay distinct.
	 * The tax-certificate code expects a "picPath" extra in the returned Intent.
	 */
	public int taxCertificatePhopt = 989625;
	public int autoPhotoResult = 568912;
	public int loginResult = 691218;
	public int tuiguangfeiResult = 842311;
	private DBHelperUtil dbUtil;
	private AutoInsuranceWapImpl impl;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbUtil = new DBHelperUtil(this);
		impl = new AutoInsuranceWapImpl(this, mwebview, dbUtil);
		mwebview.addJavascriptInterface(impl, "wxb");
		bclose.setVisibility(View.GONE);
		autoTGFBtn.setVisibility(View.VISIBLE);
		setAcitivityTitle("");
		load();
	}

	public void setAcitivityTitle(String acitivityTitle) {
		setTitle(acitivityTitle);
	}

	public void showPromotionFee() {
		mwebview.loadUrl("javascript:showPromotionFee();");
	}

	/**
	 * In both gated branches, the left dialog button finishes this whole activity. The right
	 * button starts login or user info with tuiguangfeiResult, and a RESULT_OK from that screen
	 * shows the fee.
	 */
	public void clickTGFBtn(View view) {
		if (Constants.user == null) {
			StringBuffer message = new StringBuffer("亲，登录后才能查看推广费哟~");
			StringBuffer yesbtnStr = new StringBuffer("马上登录");
			confrimDialog = new ConfrimDialog(this, "", "", yesbtnStr.toString(), message.toString());
			confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
				@Override
				public void onRightListener(View view) {
					confrimDialog.dismiss();
					confrimDialog = null;
					startActivityForResult(new Intent(AutoInsuranceWapActivity.this, LoginActivity.class), tuiguangfeiResult);
				}

				@Override
				public void onLeftListener(View view) {
					confrimDialog.dismiss();
					confrimDialog = null;
					finish();
				}
			});
			confrimDialog.show();
		} else if (Constants.user.getStatus() == 4) {
			StringBuffer message = new StringBuffer("亲，认证成为推广达人才可以查看哦~");
			StringBuffer yesbtnStr = new StringBuffer("去认证");
			confrimDialog = new ConfrimDialog(this, "", "", yesbtnStr.toString(), message.toString());
			confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
				@Override
				public void onRightListener(View view) {
					confrimDialog.dismiss();
					confrimDialog = null;
					startActivityForResult(new Intent(AutoInsuranceWapActivity.this, UserInfoActivity.class), tuiguangfeiResult);
				}

				@Override
				public void onLeftListener(View view) {
					confrimDialog.dismiss();
					confrimDialog = null;
					finish();
				}
			});
			confrimDialog.show();
		} else {
			showPromotionFee();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == tuiguangfeiResult && resultCode == RESULT_OK) {
			showPromotionFee();
		}

		if (requestCode == loginResult && resultCode == RESULT_OK) {
			impl.reqSuccess();
		}

		if (requestCode == autoPhotoResult && resultCode == RESULT_OK) {
			finish();
		}

		// Runs whatever the result code is. A result with no data or a blank picPath passes an
		// empty string to checkedChange.
		if (requestCode == taxCertificatePhopt) {
			String path = "";
			if (data != null) {
				String pathString = data.getExtras().getString("picPath");
				if (!CommonTools.isNullOrBlank(pathString))
					path = pathString;
			}
			System.out.println("回调");
			mwebview.loadUrl("javascript:checkedChange('" + escapeJsString(path) + "');");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == '.' || c == '_' || c == '-' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
			mwebview.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			temp = super.onKeyDown(keyCode, event);
		}

		return temp;
	}
}
