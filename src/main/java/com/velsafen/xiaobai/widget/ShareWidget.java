/*
 * Builds and shows a bottom-anchored sheet dialog of share targets, then turns a tapped target
 * into a share request carrying the title, content, link, image and app name the caller passed in.
 * showSheet stores the activity and parameter map in static fields, picks one of three fixed
 * target lists, and wires the grid to one shared click listener. That listener and the SDK
 * callback listener read the same statics, so showSheet must run before any click. Most targets
 * hand a Bundle to a share server class or start a system intent, then close the sheet through
 * closeDlg.
 */
package com.velsafen.xiaobai.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.view.CustomToast;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ShareAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.share.QQListener;
import com.velsafen.xiaobai.share.QQShareServer;
import com.velsafen.xiaobai.share.QQZoneShareServer;
import com.velsafen.xiaobai.share.TenXunWeiBoServer;
import com.velsafen.xiaobai.share.WeiXinSessionShareServer;
import com.velsafen.xiaobai.share.WeiXinShareServer;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareWidget {
	private static Activity mContext;
	private static Dialog dlg;
	private static String msg;
	/**
	 * Share parameters from the latest showSheet call; the click listener reads the keys title,
	 * content, appName, link and imgUrl, so a missing key gives null for that field.
	 */
	private static HashMap<String, String> paramMap;
	public static int shareResult = 12457890;
	public static int shareSuccess = 1;
	public static int shareFail = 0;
	/**
	 * Reset to false by every showSheet; only the SMS path (when startActivity does not throw) and
	 * the email path set it true, so SDK-based shares leave it false even on completion.
	 */
	public static boolean isShareSuccess = false;
	static ArrayList<HashMap<String, Object>> productList = new ArrayList<HashMap<String, Object>>();
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	static ArrayList<HashMap<String, Object>> weichatList = new ArrayList<HashMap<String, Object>>();
	static {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("name", "微信好友");
		item.put("img", R.drawable.social_weixin_bind_icon);
		item.put("unimg", R.drawable.social_weixin_unbind_icon);
		productList.add(item);
		orderList.add(item);
		weichatList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "微信朋友圈");
		item.put("img", R.drawable.social_wechat_friendship_bind_icon);
		item.put("unimg", R.drawable.social_wechat_friendship_unbind_icon);
		productList.add(item);
		weichatList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "QQ");
		item.put("img", R.drawable.social_qqshare_bind_icon);
		item.put("unimg", R.drawable.social_qqshare_unbind_icon);
		productList.add(item);
		orderList.add(item);
		weichatList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "QQ空间");
		item.put("img", R.drawable.social_qzone_bind_icon);
		item.put("unimg", R.drawable.social_qzone_unbind_icon);
		productList.add(item);
		weichatList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "邮箱");
		item.put("img", R.drawable.social_message_bind_icon);
		item.put("unimg", R.drawable.social_message_unbind_icon);
		productList.add(item);
		orderList.add(item);

		item = new HashMap<String, Object>();
		item.put("name", "短信");
		item.put("img", R.drawable.social_sms_bind_icon);
		item.put("unimg", R.drawable.social_sms_unbind_icon);
		productList.add(item);
		orderList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "新浪微博");
		item.put("unimg", R.drawable.social_sina_unbind_icon);
		item.put("img", R.drawable.social_sina_bind_icon);
		productList.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "腾讯微博");
		item.put("img", R.drawable.social_tencent_bind_icon);
		item.put("unimg", R.drawable.social_tencent_unbind_icon);
		productList.add(item);
	}

	/**
	 * 资讯分享：
	 * widget:分享控件---如果isResult==null 则说明是 微信好友、朋友圈、QQ和QQ空间的分享方式 
	 *  isResult==true 则说明是含有4种分享方式，
	 *  isResult==false 则说明是含有8种分享方式，
	 * @param context	：当前活动对象
	 * @param msg	：分享资讯的参数
	 * @param isResult	：选择分享方式的组合
	 * @param titles 	：设置widget的标题
	 * @return 显示的对话框
	 */
	public static Dialog showSheet(final Activity context,
			final HashMap msg, Boolean isResult, String titles) {
		mContext = context;
		paramMap = msg;
		// Dismisses any sheet still open from an earlier call before the static dlg is replaced,
		// so at most one sheet is tracked.
		closeDlg();

		ShareWidget.isShareSuccess = false;
		dlg = new Dialog(context, R.style.ActionSheet);
		LinearLayout layout = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null selects weichatList, true selects orderList and false productList; in the null case
		// the adapter is given true.
		if (isResult == null) { // 微信好友、朋友圈、QQ和QQ空间
			layout = (LinearLayout) inflater.inflate(
					R.layout.share_widget_wechat, null);
			GridView gridView = ((GridView) layout
					.findViewById(R.id.share_biaoqing_gridview));
			gridView.setOnItemClickListener(itemClickLisetner);
			ShareAdapter adapter = new ShareAdapter(context, weichatList, true);
			gridView.setAdapter(adapter);
		} else if (isResult) { // 分享到 为4种
			layout = (LinearLayout) inflater.inflate(R.layout.share_widget_one,
					null);
			GridView gridView = ((GridView) layout
					.findViewById(R.id.share_biaoqing_gridview));
			gridView.setOnItemClickListener(itemClickLisetner);
			ShareAdapter adapter = new ShareAdapter(context, orderList,
					isResult);
			gridView.setAdapter(adapter);
		} else if (!isResult) { // 分享到 为8种
			layout = (LinearLayout) inflater.inflate(
					R.layout.share_widget_many, null);
			GridView gridView = ((GridView) layout
					.findViewById(R.id.share_biaoqing_gridview));
			gridView.setOnItemClickListener(itemClickLisetner);
			ShareAdapter adapter = new ShareAdapter(context, productList,
					isResult);
			gridView.setAdapter(adapter);
		}

		TextView title = (TextView) layout.findViewById(R.id.title);
		// A blank or null title keeps whatever text the inflated layout already has.
		if (!CommonTools.isNullOrBlank(titles)) {
			title.setText(titles);
		}
		// A minimum width far above any screen width makes the sheet stretch across the whole
		// dialog window.
		layout.setMinimumWidth(10000);

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000; // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Tapping outside cancels the sheet without going through closeDlg, so dlg keeps its
		// reference until the next showSheet.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private static OnItemClickListener itemClickLisetner = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
			// The target comes from the clicked view's tag, which must hold one of the entry maps;
			// a view without a tag is ignored.
			if (map != null) {
				String name = (String) map.get("name");
				String title = paramMap.get("title");
				String content = paramMap.get("content");
				String appName = paramMap.get("appName");
				String link = paramMap.get("link");
				String imgUrl = paramMap.get("imgUrl");
				// Dispatch is by display-name string, so these labels must match the static block
				// exactly; a renamed entry falls through every branch and nothing happens.
				if (name.equals("QQ空间")) {
					Bundle params = new Bundle();
					params.putString("title", title);
					params.putString("summary", content);
					params.putString("targetUrl", link);
					params.putInt("req_type", 1);// 分享类型
					// This branch passes image URLs as a list with req_type 1, unlike the single
					// imageUrl string of the other SDK branches; a blank imgUrl falls back to the
					// fixed default logo URL.
					ArrayList<String> imageUrls = new ArrayList<String>();
					if (!CommonTools.isNullOrBlank(imgUrl)) {
						imageUrls.add(imgUrl);
					} else {
						imageUrls.add("http://images.vendor.example//appPic/logo_app.png");
					}

					params.putStringArrayList("imageUrl", imageUrls);
					params.putString("appName", appName);
					QQZoneShareServer qqutils = new QQZoneShareServer();
					qqutils.start(mContext, params, qqshareListenr);
					// The sheet closes right after start, so when the listener's callback later
					// calls closeDlg it finds dlg null and does nothing more.
					closeDlg();
				} else if (name.equals("短信")) {
					// Any exception from starting the SMS composer, such as no activity handling
					// smsto:, is swallowed; isShareSuccess then stays false, yet the sheet still
					// closes.
					try {
						Uri smsToUri = Uri.parse("smsto:"); // 通过短消息界面发送
						Intent intent = new Intent(
								android.content.Intent.ACTION_SENDTO, smsToUri);
						intent.putExtra("sms_body", content);
						mContext.startActivity(intent);
						isShareSuccess = true;
					} catch (Exception e) {
					}
					closeDlg();
				} else if (name.equals("微信朋友圈")) { 
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("targetUrl", link);
					bundle.putString("summary", content);
					bundle.putString("site", appName);
					if (!CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								imgUrl);
						bundle.putInt("req_type",
								5);
					} else {
						bundle.putString("imageUrl",
								"http://images.vendor.example//appPic/logo_app.png");
						bundle.putInt("req_type",
								5);
					}
					bundle.putString("appName",
							appName);
					WeiXinSessionShareServer weixinShare = new WeiXinSessionShareServer();
					weixinShare.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("微信好友")) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					// title
					bundle.putString("targetUrl",
							link);
					// linkUrl
					bundle.putString("summary",
							content);// content
					bundle.putString("site", appName);

					if (!CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								imgUrl);
						bundle.putInt("req_type",
								5);
					} else {
						bundle.putString("imageUrl",
								"http://images.vendor.example//appPic/logo_app.png");
						bundle.putInt("req_type",
								5);
					}
					bundle.putString("appName",
							appName);
					WeiXinShareServer weixinShare = new WeiXinShareServer();
					weixinShare.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("QQ")) {
					// Unlike the other SDK branches, the QQ bundle sets no req_type.
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("targetUrl", link);
					bundle.putString("summary", content);
					bundle.putString("site", appName);
					if (CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								"http://images.vendor.example//appPic/logo_app.png");
					} else {
						bundle.putString("imageUrl", imgUrl);
					}
					bundle.putString("appName", appName);
					QQShareServer qqutils = new QQShareServer();
					qqutils.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("新浪微博")) {
					// Only a toast is shown; the sheet stays open.
					Toast.makeText(mContext, "开发中，敬请期待！", Toast.LENGTH_SHORT)
							.show();
				} else if (name.equals("腾讯微博")) {
					// Checked before building the request; with no active or connecting network
					// the sheet stays open and a toast asks the user to check it.
					if (isNetworkConnected()) {
						Bundle params = new Bundle();
						params.putString("title", title);
						params.putString("summary", content);
						params.putString("targetUrl", link);
						params.putInt("req_type", 1);// 分享类型
						if (CommonTools.isNullOrBlank(imgUrl)) {
							params.putString("imageUrl",
									"http://images.vendor.example//appPic/logo_app.png");
						} else {
							params.putString("imageUrl",
									imgUrl);
						}
						params.putString("appName", appName);
						TenXunWeiBoServer server = new TenXunWeiBoServer();
						// No listener is passed, so qqshareListenr callbacks never run for this
						// path.
						server.start(mContext, params);
						closeDlg();
					} else {
						Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT)
								.show();
					}

				} else if (name.equals("邮箱")) {
					// 按E-mail方式
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					// The recipient is prefilled only when Constants.user exists and its address
					// is non-blank and passes CommonTools.isEmail; otherwise the mail app opens
					// with no recipient.
					if (Constants.user != null
							&& !CommonTools.isNullOrBlank(Constants.user
									.getEmail())
							&& CommonTools.isEmail(Constants.user.getEmail())) {
						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { Constants.user.getEmail() }); // 添加收件人
					}
					email.putExtra(Intent.EXTRA_SUBJECT, title); // 添加主题
					email.putExtra(Intent.EXTRA_TEXT, content); // 添加内容
					// A chooser lets the user pick the mail app; isShareSuccess is set as soon as
					// the chooser launches, not when mail is sent.
					mContext.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
					isShareSuccess = true;
					closeDlg();
				}
			}

		}
	};

	/**
	 * Nulling dlg after dismiss makes repeated calls from click branches and SDK callbacks do
	 * nothing after the first.
	 */
	private static void closeDlg() {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	/**
	 * Shared by the QQ, QQ空间 and both 微信 branches; every callback closes the sheet, and only
	 * onError tells the user, through a custom toast shown for 1000 ms.
	 */
	private static QQListener qqshareListenr = new QQListener() {
		@Override
		public void oncomplete() {
			LogUtil.Log("complete");
			closeDlg();
		}

		@Override
		public void oncancel() {
			LogUtil.Log("oncancel");
			closeDlg();
		}

		@Override
		public void onError() {
			LogUtil.Log("onerror");
			showTipInfo("分享失败", 1000);
			closeDlg();
		}

	};

	static CustomToast customtoast;

	/**
	 * Stops a still-visible earlier toast first so only one shows at a time; relies on mContext
	 * set by showSheet.
	 */
	protected static void showTipInfo(String msg, long time) {
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
		customtoast = new CustomToast(mContext);
		customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
		customtoast.showToast(time);
	}

	protected static void cancelTipInfo() {
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
	}

	/** 检测网络是否可用 */
	public static boolean isNetworkConnected() {
		// mContext must already be set by showSheet.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as available; no active network gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
