/*
 * Lets a user set a new password and logs them in with the account that comes back. next checks
 * that the input is non-blank, 6–20 characters long and passes XiaoBao.isValidPwd. It then posts
 * the mobile number, parent id and invite code from the intent, plus the password, to
 * /app/user/updatePassWord.do. On success it stores the user id, smack id and autoLogin in
 * preferences, saves the user through UserDBServer and refreshes Constants.user. It then
 * broadcasts the user change, calls sendMsg and finishes. sendMsg fetches pending messages, stores
 * them through MsgProvider, alerts the user and opens MsgActivity.
 */
package com.velsafen.xiaobai.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.UpadatePasswdParamInfo;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdatePassWordActivity extends BaseActivity {
	@ViewInject(id = R.id.regist_passwd)
	EditText updatePasswdText;
	@ViewInject(click = "next", id = R.id.bt_new_update_passwd)
	Button finish;
	@ViewInject(click = "showPassWord", id = R.id.tv_mobile_register_update_password_show)
	TextView showPassWord;
	@ViewInject(click = "hidePassWord", id = R.id.tv_mobile_register_update_password_hide)
	TextView hidePassWord;
	InputMethodManager imm;
	private UserDBServer db;
	private QueryPostModel services;
	private String mobile;
	private MediaPlayer mMediaPlayer;
	private Vibrator vibrator;
	private ConfrimDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new UserDBServer(this);
		setContentView(R.layout.account_register_update_passwd);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setTitle(getString(R.string.set_password_new));
		setReturnButton();
		mobile = getIntent().getStringExtra("mobileNum");
		// mContentResolver is kept for sendMsg, which inserts received messages through it.
		mContentResolver = getContentResolver();
		setTop();
	}

	/**
	 * Switches the field to visible-password input and swaps the two toggles, so only the one that
	 * undoes the current state is shown.
	 */
	public void showPassWord(View v) {
		showPassWord.setVisibility(View.GONE);
		updatePasswdText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		hidePassWord.setVisibility(View.VISIBLE);
	}

	public void hidePassWord(View v) {
		updatePasswdText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		hidePassWord.setVisibility(View.GONE);
		showPassWord.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in order and stop at the first failure. For example, "abc12" passes the blank
	 * check but, at 5 characters, shows password_length_worng before the pattern check runs.
	 */
	public void next(View v) {
		String passwd = updatePasswdText.getText().toString();
		if (CommonTools.isNullOrBlank(passwd))
			showWarnTipInfo(R.string.set_password);
		else if (passwd.length() < 6 || passwd.length() > 20) {
			showWarnTipInfo(R.string.password_length_worng);
		} else if (!XiaoBao.isValidPwd(passwd)) {
			showWarnTipInfo(R.string.fail_password);
		} else {
			imm.hideSoftInputFromWindow(updatePasswdText.getWindowToken(), 0);

			param.put("mobileNum", getIntent().getStringExtra("mobileNum"));
			param.put("parentId", getIntent().getStringExtra("parentId"));
			param.put("inviteCode", getIntent().getStringExtra("inviteCode"));
			param.put("passwd", passwd);

			this.showLoading(R.string.dualing);
			services = new QueryPostModel(this, Constants.appUrl
					+ "/app/user/updatePassWord.do", param, false);
			// The listener is attached before start, and the button is disabled right after
			// starting. Both callbacks re-enable it, so it stays off only while a request is
			// pending.
			services.addListener(new OnAsynchDataListener() {

				@Override
				public void onSuccess(Object data) {
					finish.setEnabled(true);
					hideLoadin();
					UpadatePasswdParamInfo updatePasswd = (UpadatePasswdParamInfo) data;
					if (updatePasswd != null) {
						// Success needs both the literal result "success" and a non-null user.
						// Anything else, including a null reply, shows the generic "password
						// setting failed, try again later" error.
						if ("success".equals(updatePasswd.getResult()) && updatePasswd.getUser() != null) {
							UserBaseParam user = updatePasswd.getUser();
							// The user id is stored as a string by concatenating it with "".
							SystemPrefereUtil.setData(
									UpdatePassWordActivity.this, "userId", ""
											+ user.getId());
							Constants.userId = user.getId();
							Constants.userSmarkId = user.getSmackId();
							SystemPrefereUtil.setData(
									UpdatePassWordActivity.this, "autoLogin",
									"true");
							SystemPrefereUtil.setData(
									UpdatePassWordActivity.this,
									"userSmarkId", Constants.userSmarkId);
							// Saves the returned user and reloads Constants.user from the
							// database, so the global holds what UserDBServer returns.
							db.addUserInfo(user);
							Constants.user = db.loadUserInfo();
							Constants.userSmarkId = user.getSmackId();
							Constants.userId = user.getId();
							LogUtil.Log("userId" + Constants.userId);
							db.addUserInfo(user);
							Constants.user = db.loadUserInfo();
							// Announces the user change with this custom action, so receivers
							// registered for it can react to the new login.
							sendBroadcast(new Intent("com.velsafen.xiaobai.im.chang.user"));
							sendMsg();
							finish();
						} else {
							showErrorTipInfo("密码设置失败，请稍后再尝试！");
						}
					} else {
						showErrorTipInfo("密码设置失败，请稍后再尝试！");
					}
				}

				@Override
				public void onFail() {
					hideLoadin();
					finish.setEnabled(true);
					showErrorTipInfo(R.string.un_net);
				}
			});
			services.start(new UpadatePasswdParamInfo());
			finish.setEnabled(false);
		}

	}
	
	/**
	 * Relies on Constants.user having been loaded just before. It posts the user's smack id and
	 * userId to /app/msg/getDtMsg.do.
	 */
	public void sendMsg(){
		HashMap<String, Object> params = new HashMap<>();
		params.put("fromSmarkId", Constants.user.getSmackId());
		params.put("userId", Constants.userId);
		QueryPostModel postModel = new QueryPostModel(
				new OnAsynchDataListener() {
					@Override
					public void onSuccess(Object data) {
						MsgListParam par = (MsgListParam) data;
						if (par.getResult().size() > 0) {
							for (MsgParam pa : par.getResult()) {
								// Each returned message becomes one MsgProvider row. type and
								// direct are always written as 1, whatever the server sent.
								ContentValues values = new ContentValues();
								values.put("status", pa.getStatus());
								values.put("fromSmarkId",
										pa.getFromSmarkId());
								values.put("fromUserId",
										pa.getFromUserId());
								values.put("toSmarkId", pa.getToSmarkId());
								values.put("toUserName",
										pa.getToUserName());
								values.put("toUserId", pa.getToUserId());
								values.put("sentTime",
										pa.getSentTime() + "");
								values.put("content", pa.getContent());
								values.put("fromStatus",
										pa.getFromStatus());
								values.put("isAritent",
										pa.getIsAritent());
								values.put("link", pa.getLink());
								values.put("pic", pa.getPic());
								values.put("title", pa.getTitle());
								values.put("onlyId", pa.getOnlyId());
								values.put("type", 1);
								values.put("direct", 1);
								mContentResolver.insert(
										MsgProvider.CONTENT_URI, values);
							}

							vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							vibrator = (Vibrator) getApplication()
									.getSystemService(
											Context.VIBRATOR_SERVICE);
							vibrator.vibrate(500);
							try {
								Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								// The player is created and started only when none exists yet. Any
								// failure in preparing the notification sound is printed and
								// ignored, so MsgActivity still opens.
								if (mMediaPlayer == null) {
									mMediaPlayer = new MediaPlayer();
									mMediaPlayer.setDataSource(
											UpdatePassWordActivity.this,
											uri);
									mMediaPlayer.setLooping(false);
									mMediaPlayer.prepare();
									mMediaPlayer.start();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// MsgActivity is opened only when at least one message came back.
							startActivity(new Intent(
									UpdatePassWordActivity.this,
									MsgActivity.class));
						}

					}

					@Override
					public void onFail() {

					}
				}, this, Constants.appUrl + "/app/msg/getDtMsg.do", params,
				false);
		postModel.start(new MsgListParam());
	}
}
