package com.velsafen.xiaobai.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.SystemPrefereUtil;
import com.android.framework.util.view.CustomToast;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.widget.ConfrimWidget;
import com.velsafen.xiaobai.widget.DownloadWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 小白保险的全局工具：免登录、提示信息、确认框、第三方分享的key等
 */
public class XiaoBao {

	/** 第三方平台的appKey，发布时填入申请到的值 */
	public static String qqApi = "";
	public static String weixinApi = "";
	public static String sinaweiboApi = "";
	public static String sinaweiboKey = "";
	public static String sinaRedirect = "http://www.demo-insure.example/sina/callback";
	public static String tenxunweiboApi = "";
	public static String tenxunweiboKey = "";

	/** 当前显示的确认框（Activity）及其监听，Intent无法带监听，所以放在这里 */
	public static ConfrimWidget confrimWiget;
	public static ConfrimWidget.ConfrimListener listener;

	/** 当前的下载框及其监听 */
	public static DownloadWidget downloadWidget;
	public static DownloadWidget.DownLoadListener downloadLister;

	/** 提示信息的toast，同一时间只显示一个 */
	private static CustomToast tipToast;

	/** 默认提示时长（毫秒） */
	private static final long TIP_TIME = 2000;

	/**
	 * 免登录：本进程还没有登录用户、且上次登录成功（autoLogin为true）时，
	 * 先从本地库恢复上次的用户，再用保存的手机号和密码到服务器登录一次，
	 * 成功则更新本地用户，服务器不认该用户或密码则退出登录。
	 */
	public static void login(final Context context) {
		if (Constants.userId > -1 && Constants.user != null) {
			return;
		}
		if (!"true".equals(SystemPrefereUtil.getData(context, Constants.autoKey))) {
			return;
		}
		String uid = SystemPrefereUtil.getData(context, "userId");
		if (!CommonTools.isInteger(uid)) {
			return;
		}
		final UserDBServer db = new UserDBServer(context);
		Constants.userId = Integer.valueOf(uid);
		Constants.user = db.loadUserInfo();
		if (Constants.user == null) {
			Constants.userId = -1;
			return;
		}
		Constants.userSmarkId = SystemPrefereUtil.getData(context, "userSmarkId");

		LoginParam logparam = new LoginParam();
		logparam.setMobile(Constants.user.getMobile());
		logparam.setPassword(Constants.user.getPassword());
		try {
			logparam.setVersion(context.getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionCode);
			logparam.setVersionName(context.getPackageManager().getPackageInfo("com.velsafen.xiaobai", 0).versionName);
		} catch (Exception e) {
		}
		HashMap<String, Object> param = CommonTools.setFiledMap(logparam);
		QueryPostModel postservice = new QueryPostModel(context, Constants.appUrl + Constants.postLogin, param, false);
		postservice.addListener(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object data) {
				UserListParam params = (UserListParam) data;
				if (params == null || params.getParam() == null) {
					return;
				}
				UserBaseListParam result = params.getParam();
				List<UserBaseParam> users = result.getUser();
				if (result.isSuccess() && result.isPwd() && users != null && users.size() > 0) {
					LogUtil.Log("auto login success");
					UserBaseParam user = users.get(0);
					Constants.userId = user.getId();
					Constants.userSmarkId = user.getSmackId();
					db.addUserInfo(user);
					Constants.user = db.loadUserInfo();
					SystemPrefereUtil.setData(context, "userId", user.getId().toString());
					SystemPrefereUtil.setData(context, "userSmarkId", Constants.userSmarkId);
				} else {
					// 密码已改或用户不可用：退出登录
					Constants.userId = -1;
					Constants.user = null;
					SystemPrefereUtil.setData(context, Constants.autoKey, "false");
					context.sendBroadcast(new Intent("com.velsafen.xiaobai.im.logout"));
				}
			}

			@Override
			public void onFail() {
				// 网络不通时保留本地恢复的用户
			}
		});
		postservice.start(new UserListParam());
	}

	/** 关闭投保流程中打开的页面 */
	public static void chearApp() {
		for (Activity a : Constants.insuPlanApp) {
			if (a != null) {
				a.finish();
			}
		}
		Constants.insuPlanApp.clear();
	}

	/** 关闭产品列表、产品详情等页面 */
	public static void chearProductApp() {
		for (Activity a : Constants.productApp) {
			if (a != null) {
				a.finish();
			}
		}
		Constants.productApp.clear();
	}

	/** 保留两位小数（四舍五入），如12.5为"12.50" */
	public static String get2Double(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 密码只能是6到20位的字母和数字 */
	public static boolean isValidPwd(String pwd) {
		return pwd != null && pwd.matches("^[A-Za-z0-9]{6,20}$");
	}

	/**
	 * 提现代扣的个人所得税（劳务报酬，单位：分）：本月累计收入不超过4000元时，超过800元的部分按20%，
	 * 超过4000元时按收入的80%再乘20%；本次的税为加上本次后的税减去本月已提的税。
	 *
	 * @param currentMoney 本月已提现金额（分）
	 * @param money 本次提现金额（分）
	 */
	public static double getTax(Long currentMoney, Long money) {
		return getMonthTax(currentMoney + money) - getMonthTax(currentMoney);
	}

	private static double getMonthTax(long income) {
		if (income <= 80000) {
			return 0;
		}
		if (income <= 400000) {
			return (income - 80000) * 0.2;
		}
		return income * 0.8 * 0.2;
	}

	/** 应用是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 两个用户聊天的会话id：与两个id的先后无关，小的在前，用_连接
	 */
	public static String setOnlyId(String fromId, String toId) {
		if (fromId == null || toId == null) {
			return fromId + "_" + toId;
		}
		if (fromId.compareTo(toId) <= 0) {
			return fromId + "_" + toId;
		}
		return toId + "_" + fromId;
	}

	/** 去掉jid中@及后面的服务器名，如abc@server/Smack为abc */
	public static String splitJidAndServer(String jid) {
		int index = jid.indexOf("@");
		if (index > -1) {
			return jid.substring(0, index);
		}
		return jid;
	}

	/**
	 * 显示确认框（ConfrimWidget，可在Service中弹出）
	 */
	public static void showConfrim(Context context, String title, String leftTx, String rightTx,
			String content, ConfrimWidget.ConfrimListener ls) {
		listener = ls;
		Intent it = new Intent(context, ConfrimWidget.class);
		it.putExtra("title", title);
		it.putExtra("leftTx", leftTx);
		it.putExtra("rightTx", rightTx);
		it.putExtra("content", content);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/** 关闭当前的确认框 */
	public static void dissConfirm() {
		if (confrimWiget != null) {
			confrimWiget.finish();
			confrimWiget = null;
		}
	}

	/** 一般的提示信息 */
	public static void showWarnTipInfo(Context context, String msg) {
		showTip(context, msg, TIP_TIME);
	}

	public static void showWarnTipInfo(Context context, String msg, long time) {
		showTip(context, msg, time);
	}

	public static void showWarnTipInfo(Context context, int msgId) {
		showTip(context, context.getString(msgId), TIP_TIME);
	}

	/** 错误提示信息 */
	public static void showErrorTipInfo(Context context, String msg) {
		showTip(context, msg, TIP_TIME);
	}

	public static void showErrorTipInfo(Context context, int msgId) {
		showTip(context, context.getString(msgId), TIP_TIME);
	}

	public static void showErrorTipInfo(Context context, int msgId, long time) {
		showTip(context, context.getString(msgId), time);
	}

	/** 居中显示提示，time毫秒后消失；新的提示会取消前一个 */
	private static void showTip(Context context, String msg, long time) {
		if (tipToast != null) {
			tipToast.stopToast();
			tipToast = null;
		}
		tipToast = new CustomToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		TextView v = (TextView) view.findViewById(R.id.tips_msg);
		ImageView i = (ImageView) view.findViewById(R.id.tips_icon);
		i.setVisibility(View.GONE);
		v.setText(msg);
		tipToast.setText(view, Gravity.CENTER);
		tipToast.showToast(time);
	}
}
