/*
 * Signs a user in with a phone number and password. Field listeners keep the login button and
 * clear icons in step with the input, loginClick validates and saves the number, and postListener
 * sends the request, whose reply reaches loginSuccess on the UI thread. On a good reply, the user
 * is stored in the local database and preferences, shared state in Constants is updated,
 * broadcasts announce the change, and the screen closes with RESULT_OK. The reply is kept in the
 * params field between loginSuccess and isLoginSuccess, so that order matters. On a first login,
 * it also fetches pending messages, stores them, alerts the user and opens the message screen.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

    @ViewInject(id = R.id.et_password)
    EditText password;
    @ViewInject(id = R.id.et_username)
    EditText username;

    /**
     * Used only to hide the keyboard when a login is submitted.
     */
    InputMethodManager imm;
    @ViewInject(click = "loginClick", id = R.id.bt_login)
    Button loginBtn;
    @ViewInject(click = "registClick", id = R.id.registBtn)
    LinearLayout registBtn;
    @ViewInject(click = "findPwdClick", id = R.id.tv_password_back)
    TextView findPwd;
    @ViewInject(click = "cleanPwdClick", id = R.id.cleanPwd)
    ImageView cleanPwd;
    @ViewInject(click = "cleanUserClick", id = R.id.cleanUserName)
    ImageView cleanUserName;
    /**
     * Last login reply. loginSuccess assigns it before calling isLoginSuccess, which reads it.
     */
    UserListParam params;
    private UserDBServer db;
    private int id;
    private String name;
    private String className;

    private Vibrator vibrator;
    /**
     * 收到消息提示音
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in global state; loginSuccess clears it again on a good login.
        Constants.loginApp = this;
        setTop();
        db = new UserDBServer(this);
        // Also added to the shared activity list kept in Constants.
        Constants.insuPlanApp.add(this);
        // id defaults to -1 and name to null when the caller passes none. className selects a
        // follow-up screen after login.
        id = getIntent().getIntExtra("id", -1);
        name = getIntent().getStringExtra("name");
        className = getIntent().getStringExtra("className");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.account_login);
        setTitle(getString(R.string.login_title));
        // A caller passing isCloseReturn true gets no back button.
        if (!getIntent().getBooleanExtra("isCloseReturn", false)) {
            setReturnButton();
        }
        addTextListener();
        //初始化
        mContentResolver = getContentResolver();
    }

    /**
     * Enables login only when both fields are non-blank, and swaps the background so the disabled
     * state is visible. Every focus and text change on either field calls this.
     */
    private void setCanLogin() {
        String userName = username.getText().toString();
        String pwd = password.getText().toString();
        if (!CommonTools.isNullOrBlank(userName) && !CommonTools.isNullOrBlank(pwd)) {
            loginBtn.setEnabled(true);
            loginBtn.setBackgroundResource(R.drawable.bt_create);
        } else {
            loginBtn.setEnabled(false);
            loginBtn.setBackgroundResource(R.drawable.disabled_btn);
        }
    }

    private void addTextListener() {

        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing done on the keyboard submits; returning false lets the default editor
                // action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginClick(v);
                }
                return false;
            }
        });
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds non-blank text.
                if (!hasFocus) {
                    cleanUserName.setVisibility(View.GONE);
                } else {
                    EditText vv = (EditText) v;
                    String text = vv.getText() + "";
                    if (CommonTools.isNullOrBlank(text)) {
                        cleanUserName.setVisibility(View.GONE);
                    } else {
                        cleanUserName.setVisibility(View.VISIBLE);
                    }
                }
                setCanLogin();
            }
        });
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher checks text, not focus, so typing or a programmatic setText shows
                // the icon whenever the text is non-blank.
                String text = s + "";
                if (CommonTools.isNullOrBlank(text)) {
                    cleanUserName.setVisibility(View.GONE);
                } else {
                    cleanUserName.setVisibility(View.VISIBLE);
                }
                setCanLogin();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same done-key submit as the username field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginClick(v);
                }
                return false;
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cleanPwd.setVisibility(View.GONE);
                } else {
                    EditText vv = (EditText) v;
                    String text = vv.getText() + "";
                    if (CommonTools.isNullOrBlank(text)) {
                        cleanPwd.setVisibility(View.GONE);
                    } else {
                        cleanPwd.setVisibility(View.VISIBLE);
                    }
                }
                setCanLogin();
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s + "";
                if (CommonTools.isNullOrBlank(text)) {
                    cleanPwd.setVisibility(View.GONE);
                } else {
                    cleanPwd.setVisibility(View.VISIBLE);
                }
                setCanLogin();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Prefills the last number saved by loginClick. This runs after the watcher is added, so
        // setText also updates the clear icon and the login button state.
        String mob = SystemPrefereUtil.getData(this, "last_mobile");
        if (CommonTools.isMobileNO(mob)) {
            username.setText(mob);
        }
    }

    public void loginClick(View v) {
        String mobilestr = username.getText().toString();
        String pwd = password.getText().toString();
        // Checks run in this order and stop at the first failure: empty number, malformed number,
        // empty password, then a password rejected by XiaoBao.isValidPwd.
        if (CommonTools.isNullOrBlank(mobilestr)) {
            Toast.makeText(this, R.string.type_in_mobile_num, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonTools.isMobileNO(mobilestr)) {
            Toast.makeText(this, R.string.check_mobile_number, Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonTools.isNullOrBlank(pwd)) {
            Toast.makeText(this, R.string.input_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!XiaoBao.isValidPwd(pwd)) {
            showWarnTipInfo(R.string.bad_password);
            return;
        }
        // The button is disabled while the request runs; both the success and failure paths
        // restore its text and enable it again.
        loginBtn.setText(R.string.loadingDialog);
        loginBtn.setEnabled(false);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
        // The number is saved before the server answers, so it is prefilled next time even if this
        // login fails.
        SystemPrefereUtil.setData(this, "last_mobile", mobilestr);
        showLoading(R.string.dualing);
        postListener();
    }

    /**
     * Clearing the text fires the watcher, which hides the icon and disables login.
     */
    public void cleanPwdClick(View v) {
        password.setText("");
    }

    public void cleanUserClick(View v) {
        username.setText("");
    }

    public void postListener() {
        LoginParam logparam = new LoginParam();
        logparam.setMobile(username.getText().toString());
        logparam.setPassword(password.getText().toString());
        try {
            // Version code and name come from the installed package. If the lookup throws, they
            // stay unset and the login still goes out.
            logparam.setVersion(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode);
            logparam.setVersionName(getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
        } catch (Exception e1) {
        }
        logparam.setIsEnc(1);
        // The shared param map is reassigned to the map built from logparam before the request is
        // created.
        param = CommonTools.setFiledMap(logparam);

        QueryPostModel postservice = new QueryPostModel(this, Constants.appUrl + "/app/user/login.do", param, false);
        postservice.addListener(new OnAsynchDataListener() {

            @Override
            public void onSuccess(final Object data) {
                // The reply is handed to the UI thread before loginSuccess touches any views.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginSuccess(data);
                    }
                });
            }

            @Override
            public void onFail() {
                // Restores the loading state and button, then shows the no-network message.
                hideLoadin();
                loginBtn.setText(R.string.login);
                loginBtn.setEnabled(true);
                showErrorTipInfo(R.string.un_net);
            }
        });
        // The reply is parsed into a UserListParam, which loginSuccess casts it back to.
        postservice.start(new UserListParam());
    }

    /**
     * Returns true only when the reply has a user, reports success and carries a user list; the
     * first user in that list becomes the current one. That user is stored in the database, and
     * userId, autoLogin and the smack id are saved to preferences.
     */
    private boolean isLoginSuccess() {
        boolean flag = false;
        if (params != null) {
            UserBaseListParam param = params.getParam();
            if (param.isHasUser() && param.isSuccess()) {
                LogUtil.Log("login success");
                UserBaseParam user;
                if (param.getUser() != null) {
                    user = param.getUser().get(0);
                    Constants.userId = user.getId();
                    db.addUserInfo(user);
                    // Constants.user is read back from the database rather than taken from the
                    // reply.
                    Constants.user = db.loadUserInfo();
                    SystemPrefereUtil.setData(this, "userId", user.getId().toString());
                    SystemPrefereUtil.setData(this, "autoLogin", "true");
                    Constants.userSmarkId = user.getSmackId();
                    SystemPrefereUtil.setData(this, "userSmarkId", Constants.userSmarkId);
                    flag = true;
                }
            }
        }
        return flag;
    }

    //用户注册
    public void registClick(View v) {
        // With on_off false, registration opens with an empty parent id and invite code.
        boolean on_off = false;
        Intent intent;
        if (on_off) {
            intent = new Intent(this, InputInviteCodeActivity.class);
        } else {
            intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("parentId", "");
            intent.putExtra("inviteCode", "");
        }
        startActivity(intent);
        // The login screen closes once registration opens.
        finish();
    }


    public void findPwdClick(View v) {
        Intent intent = new Intent(this, FindPwdOneActivity.class);
        // Unlike registration, the login screen stays open behind password recovery.
        startActivity(intent);
    }

    private void loginSuccess(Object data) {
        hideLoadin();
        loginBtn.setText(R.string.login);
        loginBtn.setEnabled(true);
        // Stored in the field because isLoginSuccess reads the reply from there.
        params = (UserListParam) data;

        if (params != null) {
            // This local param shadows the inherited request map that postListener fills.
            UserBaseListParam param = params.getParam();
            // A reply without a user gets the not-registered warning and stops here.
            if (!param.isHasUser()) {
                showWarnTipInfo(R.string.login_mobile_un_regist);
                return;
            }
            if (param.isSuccess()) {
                LogUtil.Log("login success");
                if (param.getUser() != null) {
                    UserBaseParam user = param.getUser().get(0);
                    // Status 5 blocks login with the invalid-user tip and status 3 with the
                    // not-registered tip, each shown for 2800 ms. In both cases the user is not
                    // saved.
                    if (user != null && user.getStatus() == 5) {
                        showErrorTipInfo(R.string.unvalid_user_tip, 2800L);
                        return;
                    }
                    if (user != null && user.getStatus() == 3) {
                        showErrorTipInfo(R.string.login_mobile_un_regist, 2800L);
                        return;
                    }
                    // 设置当前登录用户信息
                    isLoginSuccess();
                    // If the last target screen was InsuranceActivity, a broadcast is sent for the
                    // insurance product action.
                    if ((Constants.lastGotoClass != null) && (Constants.lastGotoClass == InsuranceActivity.class)) {
                        Intent in = new Intent("com.velsafen.xiaobai.product.insurance");
                        sendBroadcast(in);
                    }
                    // Login is complete, so the global login screen reference is cleared and a
                    // user-change broadcast goes out.
                    Constants.loginApp = null;
                    Intent intent = new Intent("com.velsafen.xiaobai.im.chang.user");
                    sendBroadcast(intent);
                    // When the caller named ChouMoneyActivity, that screen opens after login with
                    // id 5 and its draw name.
                    if (!CommonTools.isNullOrBlank(className) && className.equals("ChouMoneyActivity")) {
                        Intent lotIntent = new Intent(this, ChouMoneyActivity.class);
                        lotIntent.putExtra("name", "意外险抽奖");
                        lotIntent.putExtra("id", 5);
                        startActivity(lotIntent);
                    }
                    // First login only: requests messages for the new user. The local params map
                    // here shadows the reply field.
                    if (param.isFirstLogin()) {

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("fromSmarkId", Constants.user.getSmackId());
                        params.put("userId", Constants.userId);
                        QueryPostModel postModel = new QueryPostModel(new OnAsynchDataListener() {
                            @Override
                            public void onSuccess(Object data) {
                                MsgListParam par = (MsgListParam) data;

                                // An empty result does nothing. Otherwise each message is written
                                // to the provider, then one vibration and sound follow and the
                                // message screen opens.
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

                                        // Every fetched message is stored as received, with type 1
                                        // and direct 1.
                                        values.put("type", 1); // 默认为1 表示收到的消息
                                        values.put("direct", 1);
                                        mContentResolver.insert(MsgProvider.CONTENT_URI, values);

                                    }
                                    vibrator = (Vibrator)
                                            getSystemService(Context.VIBRATOR_SERVICE);
                                    // The application-context vibrator replaces the one just
                                    // fetched and vibrates for 500 ms.
                                    vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(500);

                                    // 播放提示音
                                    try {
                                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        // The player is created and started only when none exists
                                        // yet, so a second alert in this activity plays no sound.
                                        // Any setup error is printed, and the message screen still
                                        // opens.
                                        if (mMediaPlayer == null) {
                                            mMediaPlayer = new MediaPlayer();
                                            mMediaPlayer.setDataSource(LoginActivity.this, uri);
                                            mMediaPlayer.setLooping(false);
                                            mMediaPlayer.prepare();
                                            mMediaPlayer.start();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(new Intent(LoginActivity.this, MsgActivity.class));
                                }

                            }

                            // A failed message fetch is ignored; the login itself has already
                            // completed.
                            @Override
                            public void onFail() {

                            }
                        }, LoginActivity.this, Constants.appUrl + "/app/msg/getDtMsg.do", params, false);
                        postModel.start(new MsgListParam());
                    }

                    // Reached only on a good login: the caller gets RESULT_OK and this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            }
        }
        // Every path that falls through ends with the bad-password message: a null reply, an
        // unsuccessful reply, or a success with no user list.
        showErrorTipInfo(R.string.bad_password, 2800L);
    }
}
