package com.velsafen.xiaobai.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.android.framework.vb.IConnectionStatusCallback;
import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.broadcast.WXBBroadcastReceiver;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.CommonServer;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.ui.base.TabBaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.BottomBarButton;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class XiaoBaiActivity extends TabBaseActivity implements
		IConnectionStatusCallback, WXBBroadcastReceiver.EventHandler,
		ConfrimDialog.ConfrimListener, CheckUpdateListener,PostChoiceListener {
	private WXBService mXxService;
	private TabHost mTabHost;
	private TextView noticeNum;
	private int msgNum;
	private UserDBServer db;
	private boolean isFirstInHeadLine = false;
	private static final String HeadLineREFERENCES_NAME = "headline_first_day";
	private String key = new SimpleDateFormat("yyyyMMdd").format(System
			.currentTimeMillis());
	private BottomBarButton rbutton[] = new BottomBarButton[4];
	private Handler updateHaner = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.setAppChannel(this, "xiaobaimarket", true);
		StatService.setOn(this, 1);
		StatUpdateAgent.checkUpdate(this, true, this);
		Constants.checkFile();
		Constants.xiaoBaiActivity = this;
		// 应用启动：首次显示时若未登录，onResume 打开快捷登录
		Constants.first = true;
		setContentView(R.layout.main_layout);
		try {
			new CommonServer(this, null);
			XiaoBao.login(this);
			db = new UserDBServer(this);
			// 获取系统的ContentResolver对象
			mContentResolver = this.getContentResolver();
			initView();
			refushUser();
			startService(new Intent(this, WXBService.class));
			isOpenHeadLine();
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		if (Constants.first) {
			Constants.first = false;
			if (Constants.user == null) {
				startActivity(new Intent(this, SuspendLoginActivity.class));
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		registerBoradcastReceiver();
		mTabHost = this.getTabHost();
		noticeNum = (TextView) findViewById(R.id.notice_count_text);

		rbutton[0] = (BottomBarButton) findViewById(R.id.home_tab_main);
		rbutton[0].setOnClickListener(itemClickListener);

		rbutton[1] = (BottomBarButton) findViewById(R.id.home_tab_order);
		rbutton[1].setOnClickListener(itemClickListener);

		rbutton[2] = (BottomBarButton) findViewById(R.id.home_tab_fav);
		rbutton[2].setOnClickListener(itemClickListener);

		rbutton[3] = (BottomBarButton) findViewById(R.id.home_tab_my);
		rbutton[3].setOnClickListener(itemClickListener);

		/* Intent */
		Intent i_main = new Intent(this, HomeWapActivity.class);
		i_main.putExtra("url", Constants.appUrl + "/app/home/homeIndex.do?now="
				+ new Date().getTime());
		i_main.putExtra("title", "小白保险");
		i_main.putExtra("ishowRightBtn", false);

		Intent i_order = new Intent(this, OrderListActivity.class);

		Intent i_fav = new Intent(this, ConsultWapActivity.class).putExtra(
				"url",
				 Constants.webLink
						+ "/proinfo/informationColumn.do?now="
						+ new Date().getTime()).putExtra("isIndex", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent i_my = new Intent(this, MyActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME)
				.setIndicator(TAB_HOME).setContent(i_main));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ORDER)
				.setIndicator(TAB_ORDER).setContent(i_order));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FAV)
				.setIndicator(TAB_FAV).setContent(i_fav));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY)
				.setIndicator(TAB_MY).setContent(i_my));

		mTabHost.setCurrentTabByTag(TAB_HOME);
		rbutton[0].setChecked();
		bindIMService();
	}

	public static final String TAB_HOME = "HOME_ACTIVITY";
	public static final String TAB_ORDER = "ORDER_ACTIVITY";
	public static final String TAB_FAV = "FAV_ACTIVITY";
	public static final String TAB_MY = "MY_ACTIVITY";

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View buttonView) {
			int checkedId = buttonView.getId();
			setChecked(checkedId);
			switch (checkedId) {
			case R.id.home_tab_main:
				mTabHost.setCurrentTabByTag(TAB_HOME);
				break;
			case R.id.home_tab_order:
				sendBroadcast(new Intent("com.velsafen.xiaobai.orderinfo"));
				mTabHost.setCurrentTabByTag(TAB_ORDER);
				break;
			case R.id.home_tab_fav:
				mTabHost.setCurrentTabByTag(TAB_FAV);
				TextView t = (TextView) findViewById(R.id.toutiao_count_text);
				t.setVisibility(TextView.INVISIBLE);
				SharedPreferences sp = getSharedPreferences(
						HeadLineREFERENCES_NAME, MODE_PRIVATE);
				if (sp.contains(key)) {
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(key);
					editor.putBoolean(key, false);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean(key, true);
					editor.commit();
				}
				break;
			case R.id.home_tab_my:
				mTabHost.setCurrentTabByTag(TAB_MY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断头条查看红点是否打开
	 */
	private void isOpenHeadLine() {
		// 读取头条查看红点的配置状态
		SharedPreferences sp = getSharedPreferences(HeadLineREFERENCES_NAME,
				MODE_PRIVATE);
		if (sp.contains(key)) {
			isFirstInHeadLine = sp.getBoolean(key, true);
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(key, true);
			isFirstInHeadLine = true;
			editor.commit();
		}
		TextView t1 = (TextView) findViewById(R.id.toutiao_count_text);
		if (isFirstInHeadLine) {
			t1.setVisibility(TextView.VISIBLE);
		} else {
			t1.setVisibility(TextView.INVISIBLE);
		}
	}

	private void setChecked(int checkedId) {
		for (int i = 0; i < 4; i++) {
			if (rbutton[i].getId() != checkedId)
				rbutton[i].setUnChecked();
			else
				rbutton[i].setChecked();
		}
	}

	@Override
	public void onSuccess(Object result) {
		UserListParam params = (UserListParam) result;
		if (params != null) {
			UserBaseListParam param = params.getParam();
			if (param.isSuccess() && param.isPwd()) {
				// 每次启动成功连接自动登录
				LogUtil.Log("auto  login success");
				UserBaseParam user = param.getUser().get(0);
				Constants.userId = user.getId();
				Constants.userSmarkId = user.getSmackId();
				db.addUserInfo(user);
				Constants.user = db.loadUserInfo();
				if (Constants.user != null) {
					setReadMsg();
				}
			} else if (!param.isPermit()) {
				dialog = new ConfrimDialog(this, "小白保险", null, "我知道了",
						"很抱歉通知您，您账户被禁用了！");
				dialog.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						Constants.sysTime = 0;
						finish();
					}

					@Override
					public void onLeftListener(View v) {
						Constants.sysTime = 0;
						finish();
					}
				});
				dialog.show();
			} else {
				Constants.userId = -1;
				Constants.user = null;
				sendBroadcast(new Intent("com.velsafen.xiaobai.im.logout"));
			}

		}
	}

	private ConfrimDialog dialog = null;

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.velsafen.xiaobai.im.all.count.recevice");
		myIntentFilter.addAction("com.velsafen.xiaobai.im.chang.user");
		myIntentFilter.addAction("com.velsafen.xiaobai.im.logout");
		myIntentFilter.addAction("com.velsafen.xiaobai.login.other");
		myIntentFilter.addAction("com.velsafen.xiaobai.main.order");
		myIntentFilter.addAction("com.velsafen.xiaobai.main.success.order");
		myIntentFilter.addAction("com.velsafen.xiaobai.main.success.fav");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.velsafen.xiaobai.im.all.count.recevice")) {
				setReadMsg();
				sendBroadcast(new Intent("com.velsafen.xiaobai.im.count.recevice"));
			} else if (action.equals("com.velsafen.xiaobai.im.chang.user")) {
				LogUtil.Log("跟换登录事件");
				serverLogout();
				// 启动跟换登录之后如果登录状态没有用户登录就去连接一下用户服务器
				if (mXxService != null) {
					if (!mXxService.isLoginSuccess()
							&& !CommonTools.isNullOrBlank(Constants.userSmarkId)) {
						serverLogin();
					}
				}
				refushUserData();
				setReadMsg();
				sendBroadcast(new Intent("com.velsafen.xiaobai.duaing.orderinfo"));
			} else if (action.equals("com.velsafen.xiaobai.im.logout")) {
				LogUtil.Log("用户退出事件");
				serverLogout();
				SystemPrefereUtil.setData(XiaoBaiActivity.this,
						"autoLogin", "false");
				SystemPrefereUtil.setData(XiaoBaiActivity.this,
						"userSmarkId",  "");
				SystemPrefereUtil.setData(XiaoBaiActivity.this, "userId",
						"");
				Constants.userSmarkId = "";
				stopService(new Intent(XiaoBaiActivity.this, WXBService.class));
				refushUserData();
				noticeNum.setVisibility(TextView.GONE);
			} else if (action.equals("com.velsafen.xiaobai.login.other")) {
				serverLogout();
				LogUtil.Log("账号在其他地方登录事件");
				Constants.user = null;
				Constants.userId = -1;
				SystemPrefereUtil.setData(XiaoBaiActivity.this,
						"autoLogin", "false");
				SystemPrefereUtil.setData(XiaoBaiActivity.this,
						"userSmarkId",  "");
				Constants.userSmarkId = "";
				stopService(new Intent(XiaoBaiActivity.this, WXBService.class));
				refushUserData();
				noticeNum.setVisibility(TextView.GONE);
				sendBroadcast(new Intent("com.velsafen.xiaobai.login"));
			} else if (action.equals("com.velsafen.xiaobai.main.order")) {
				LogUtil.Log("返回用户订单界面事件");
				mTabHost.setCurrentTabByTag(TAB_ORDER);
				setChecked(R.id.home_tab_order);
				updateHaner.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(
								"com.velsafen.xiaobai.duaing.orderinfo"));
					}
				}, 500);
			} else if (action.equals("com.velsafen.xiaobai.main.success.order")) {
				LogUtil.Log("返回用户成功订单界面事件");
				OrderListActivity.currentStatus = 2;
				mTabHost.setCurrentTabByTag(TAB_ORDER);
				setChecked(R.id.home_tab_order);
				updateHaner.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(
								"com.velsafen.xiaobai.success.orderinfo"));
					}
				}, 500);

			} else if (action.equals("com.velsafen.xiaobai.main.success.fav")) {
				LogUtil.Log("返回用户成功订单界面事件");
				// 返回订单的时候把状态重置
				OrderListActivity.currentStatus = 3;
				mTabHost.setCurrentTabByTag(TAB_FAV);
				setChecked(R.id.home_tab_fav);
			}

		}
	};

	private void refushUserData() {
		sendBroadcast(new Intent("com.velsafen.xiaobai.orderinfo"));
		sendBroadcast(new Intent("com.velsafen.xiaobai.fav"));
	}

	private void setReadMsg() {
		if (!CommonTools.isNullOrBlank(Constants.userSmarkId)) {
			try {
				if (msgThread != null) {
					msgThread.interrupt();
					msgThread = null;
				}
			} catch (Exception e) {

			}
			msgThread = new Thread(new Runnable() {
				@Override
				public void run() {
					msgNum = getReadMsgNum(
							"onlyId=?  and status=?",
							new String[] {
									// 记录自己登录的id，因为我要知道是谁的信息
									XiaoBao.setOnlyId(Constants.userSmarkId,
											Constants.toLinkUser), "0" });
					updateHaner.postDelayed(msgNumRunnable, 500);
				}
			});
			msgThread.start();
		}
	}

	private Thread msgThread;

	private Runnable msgNumRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.Log("消息数量：" + msgNum);
			if (msgNum > 0) {
				noticeNum.setText(msgNum + "");
				noticeNum.setVisibility(TextView.VISIBLE);
			} else {
				noticeNum.setVisibility(TextView.INVISIBLE);
			}
		}
	};

	@Override
	public void onNetChange() {

	}

	@Override
	public void connectionStatusChanged(int connectedState, String arg1) {
		if (connectedState == WXBService.CONNECTED) {
			LogUtil.Log("连接成功");
		} else if (connectedState == WXBService.DISCONNECTED) {
			LogUtil.Log("断开连接");
		}
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((WXBService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(XiaoBaiActivity.this);
			mXxService.update();
			// 未连接且有登录用户时去登录，否则断开连接
			if (mXxService != null && !mXxService.isConnection()
					&& !CommonTools.isNullOrBlank(Constants.userSmarkId)) {
				serverLogin();
			} else {
				if (mXxService != null) {
					LogUtil.Log("退出连接服务");
					serverLogout();
				}
				LogUtil.Log("不登录服务");
			}
			if (mXxService != null) {
				mXxService.updateApp();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	private void bindIMService() {
		LogUtil.Log("[SERVICE] bind");
		Intent mServiceIntent = new Intent(this, WXBService.class);
		mServiceIntent.setAction("com.velsafen.xiaobai.im.login");
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initUpdate(Intent intent) {
		boolean isAutoUpdate = intent
				.getBooleanExtra("isAutoUpdate", false);
		if (isAutoUpdate && mXxService != null) {
			mXxService.update();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initUpdate(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unbindIMService();
		startService(new Intent(this, WXBService.class));
	}

	private void unbindIMService() {
		try {
			unbindService(mServiceConnection);
			LogUtil.Log("[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			LogUtil.Log("Service wasn't bound!");
		}
	}

	@Override
	public void onLeftListener(View v) {
		XiaoBao.dissConfirm();
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onRightListener(View v) {

	}

	@Override
	public void checkUpdateResponse(KirinCheckState arg0,
			HashMap<String, String> arg1) {

	}
	
	@Override
	public void PostUpdateChoiceResponse(JSONObject response) {
		
	}

	private void serverLogout() {
		if (mXxService != null&&mXxService.isConnection()) {
			try {
				mXxService.logout();
			} catch (Exception e) {

			}
		}

	}

	private void serverLogin() {
		if (!CommonTools.isNullOrBlank(Constants.userSmarkId)) {
			mXxService.Login(Constants.userSmarkId, Constants.userSmarkId);
		}
	}


}
