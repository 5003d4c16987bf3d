/*
 * Shows a share-target dialog at the bottom of the screen and, when a target is tapped, passes the
 * caller's title, content, link, app name and image URL to the matching share path. All state is
 * static. showSheet stores the activity and the parameter map, closes any earlier dialog, and
 * fills a grid from one of two prebuilt item lists. The shared click listener then reads that
 * stored state, so showSheet must run before any click. Most branches, and every QQListener
 * callback, dismiss the single dialog through closeDlg.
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

public class ShareInvitaWidget {
	
	public static int shareResult = 12457890;
	public static int shareSuccess = 1;
	public static int shareFail = 0;
	
	// 分享结果，标识分享成功还是失败
	public static boolean isShareSuccess = false;
	
	/**
	 * Holds the tip created by showTipInfo so that a newer tip can stop the previous one first.
	 */
	static CustomToast customtoast;
	/**
	 * Holds all eight share targets, used when isResult is false. Each map has a label under
	 * "name" and two drawable ids under "img" and "unimg".
	 */
	static ArrayList<HashMap<String, Object>> productList = new ArrayList<HashMap<String,Object>>(); 
	
	/**
	 * Holds the same map objects as the first four entries of productList, used when isResult is
	 * true.
	 */
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String,Object>>(); 
	private static Dialog dlg;
	private static String msg;
	/**
	 * The caller's parameters, read by the click listener under title, content, appName, link and
	 * imgUrl. It stays null until showSheet runs, so a click before then would fail on
	 * paramMap.get.
	 */
	private static HashMap<String, String> paramMap = null;
	/**
	 * The activity from the latest showSheet call, used to start intents, show tips and query
	 * connectivity.
	 */
	private static Activity mContext;
	
	/**
	 * Adds items in list order: the first four maps go into both lists and the last four only into
	 * productList. The click listener matches on the "name" strings set here, so a changed label
	 * must also change there.
	 */
	static
	{
		HashMap<String, Object> itemWeiXinMap = new HashMap<String, Object>();
		itemWeiXinMap.put("name", "微信好友");
		itemWeiXinMap.put("img", R.drawable.social_weixin_bind_icon);
		itemWeiXinMap.put("unimg", R.drawable.social_weixin_unbind_icon);
		productList.add(itemWeiXinMap);
		orderList.add(itemWeiXinMap);
		
		HashMap<String, Object> itemQqMap = new HashMap<String, Object>();
		itemQqMap.put("name", "QQ");
		itemQqMap.put("img", R.drawable.social_qqshare_bind_icon);
		itemQqMap.put("unimg", R.drawable.social_qqshare_unbind_icon);
		productList.add(itemQqMap);
		orderList.add(itemQqMap);
		
		HashMap<String, Object> itemEmailMap = new HashMap<String, Object>();
		itemEmailMap.put("name", "邮箱");
		itemEmailMap.put("img", R.drawable.social_message_bind_icon);
		itemEmailMap.put("unimg", R.drawable.social_message_unbind_icon);
		productList.add(itemEmailMap);
		orderList.add(itemEmailMap);
		
		HashMap<String, Object> itemMsgMap = new HashMap<String, Object>();
		itemMsgMap.put("name", "短信");
		itemMsgMap.put("img", R.drawable.social_sms_bind_icon);
		itemMsgMap.put("unimg", R.drawable.social_sms_unbind_icon);
		productList.add(itemMsgMap);
		orderList.add(itemMsgMap);
		
		HashMap<String, Object> itemFirendMap = new HashMap<String, Object>();
		itemFirendMap.put("name", "微信朋友圈");
		itemFirendMap.put("img", R.drawable.social_wechat_friendship_bind_icon);
		itemFirendMap.put("unimg", R.drawable.social_wechat_friendship_unbind_icon);
		productList.add(itemFirendMap);
		
		HashMap<String, Object> itemKjMap = new HashMap<String, Object>();
		itemKjMap.put("name", "QQ空间");
		itemKjMap.put("img", R.drawable.social_qzone_bind_icon);
		itemKjMap.put("unimg", R.drawable.social_qzone_unbind_icon);
		productList.add(itemKjMap);
		
		HashMap<String, Object> itemXlMap = new HashMap<String, Object>();
		itemXlMap.put("name", "新浪微博");
		itemXlMap.put("unimg", R.drawable.social_sina_unbind_icon);
		itemXlMap.put("img", R.drawable.social_sina_bind_icon);
		productList.add(itemXlMap);
		
		HashMap<String, Object> item1Map = new HashMap<String, Object>();
		item1Map.put("name", "腾讯微博");
		item1Map.put("img", R.drawable.social_tencent_bind_icon);
		item1Map.put("unimg", R.drawable.social_tencent_unbind_icon);
		productList.add(item1Map);
		
	}
	
	/**
	 * Stores msg unchecked as paramMap. With isResult true it inflates share_widget_one with the
	 * four orderList items, otherwise share_widget_many with all eight. titles replaces the
	 * layout's title text only when it is not null or blank. The returned dialog is also kept in
	 * dlg.
	 */
	public static Dialog showSheet(Activity context, HashMap msg, boolean isResult,
			String titles)
	{
		mContext = context;
		paramMap = msg;
		// Only one dialog reference is kept, so a sheet still open from an earlier call is
		// dismissed first.
		closeDlg();
		// Cleared on every showing; only the SMS and email branches set it back to true.
		isShareSuccess = false;

		dlg = new Dialog(context, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout;

		if (isResult) {
			layout = (LinearLayout) inflater.inflate(R.layout.share_widget_one, null);
			GridView gridView = (GridView) layout
					.findViewById(R.id.share_biaoqing_gridview);
			gridView.setOnItemClickListener(itemClickLisetner);
			gridView.setAdapter(new ShareAdapter(context,orderList, isResult));
		} else {
			layout = (LinearLayout) inflater.inflate(R.layout.share_widget_many, null);
			GridView gridView = (GridView) layout
					.findViewById(R.id.share_biaoqing_gridview);
			gridView.setOnItemClickListener(itemClickLisetner);
			gridView.setAdapter(new ShareAdapter(context, productList, isResult));
		}

		TextView title = (TextView) layout.findViewById(R.id.title);
		if (!CommonTools.isNullOrBlank(titles))
		{
			title.setText(titles);
		}
		// Asks for a minimum width far beyond any screen, so the sheet takes as much width as the
		// window allows.
		layout.setMinimumWidth(10000);

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Pins the window to the bottom edge; these attributes are applied before the content is
		// set and the dialog shown.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// A tap outside the sheet cancels it without reaching any share branch.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private static AdapterView.OnItemClickListener itemClickLisetner = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Reads the item map from the clicked cell's tag; a cell with no tag does nothing.
			HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
			if (map != null)
			{
				String name = (String) map.get("name");
				String title = paramMap.get("title");
				String content = paramMap.get("content");
				String appName = paramMap.get("appName");
				String link = paramMap.get("link");
				String imgUrl = paramMap.get("imgUrl");

				// Picks the branch by comparing the item label with the literals used in the
				// static block.
				if (name.equals("QQ空间")) {
					Bundle params = new Bundle();
					params.putString("title", title);
					params.putString("summary", content);
					params.putString("targetUrl", link);
					params.putInt("req_type", 1);
					// This branch alone passes the image as a one-element list; the others pass a
					// single string. A blank imgUrl is replaced by a fixed fallback URL.
					ArrayList<String> imageUrls = new ArrayList<String>();
					if (CommonTools.isNullOrBlank(imgUrl)) {
						imageUrls.add("http://images.invite-app.example//appPic/logo_app.png");
					} else {
						imageUrls.add(imgUrl);
					}
					params.putStringArrayList("imageUrl", imageUrls);

					params.putString("appName", appName);
					QQZoneShareServer qqutils = new QQZoneShareServer();
					qqutils.start(mContext, params, qqshareListenr);

					// Closes right after start; a later QQListener callback calling closeDlg does
					// nothing because dlg is then null.
					closeDlg();
				} else if (name.equals("短信")) {
					String smsTo = "";
					try {
						// The recipient part is empty, so the SMS app opens with only the body
						// filled from content.
						Uri smsToUri = Uri.parse("smsto:" + smsTo);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						mIntent.putExtra("sms_body", content);
						mContext.startActivity(mIntent);
						// Reached only if startActivity did not throw; any exception is dropped
						// and the dialog still closes.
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
					// Both arms set req_type 5; only the imageUrl value differs.
					if (!CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								imgUrl);
						bundle.putInt("req_type", 5);
					} else {
						bundle.putString("imageUrl",
								"http://images.invite-app.example//appPic/logo_app.png");
						bundle.putInt("req_type", 5);
					}
					bundle.putString("appName", appName);

					WeiXinSessionShareServer weixinShare = new WeiXinSessionShareServer();
					weixinShare.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("微信好友")) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);

					bundle.putString("targetUrl", link);
					bundle.putString("summary", content);
					bundle.putString("site", appName);
					if (!CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								imgUrl);
						bundle.putInt("req_type", 5);
					} else {
						bundle.putString("imageUrl",
								"http://images.invite-app.example//appPic/logo_app.png");
						bundle.putInt("req_type", 5);
					}
					bundle.putString("appName", appName);

					// Sends the same bundle shape as the previous branch, but through
					// WeiXinShareServer instead of WeiXinSessionShareServer.
					WeiXinShareServer weixinShare = new WeiXinShareServer();
					weixinShare.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("QQ")) {
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("targetUrl", link);
					bundle.putString("summary", content);
					bundle.putString("site", appName);
					if (CommonTools.isNullOrBlank(imgUrl)) {
						bundle.putString("imageUrl",
								"http://images.invite-app.example//appPic/logo_app.png");
					} else {
						bundle.putString("imageUrl", imgUrl);
					}

					bundle.putString("appName", appName);
					QQShareServer qqutils = new QQShareServer();
					qqutils.start(mContext, bundle, qqshareListenr);
					closeDlg();
				} else if (name.equals("新浪微博")) {
					// Only shows a short toast; the dialog stays open.
					Toast.makeText(mContext, "开发中，敬请期待！", Toast.LENGTH_SHORT).show();
				} else if (name.equals("腾讯微博")) {
					// Checks connectivity first. If offline, a toast appears and the dialog stays
					// open.
					if (isNetworkConnected()) {
						Bundle params = new Bundle();
						params.putString("title", title);
						params.putString("summary", content);
						params.putString("targetUrl", link);

						params.putInt("req_type", 1);
						if (CommonTools.isNullOrBlank(imgUrl)) {
							params.putString("imageUrl",
									"http://images.invite-app.example//appPic/logo_app.png");
						} else {
							params.putString("imageUrl", imgUrl);
						}

						params.putString("appName", appName);
						TenXunWeiBoServer server = new TenXunWeiBoServer();
						// No QQListener is passed here, so closing relies on the closeDlg call
						// that follows.
						server.start(mContext, params);
						closeDlg();
					} else {
						Toast.makeText(mContext, "请检查网络！", Toast.LENGTH_SHORT).show();
					}

				} else if (name.equals("邮箱")) {
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					/* 设置邮件格式 */
					email.setType("text/plain");
					/* 设置邮件默认地址 */
					if (Constants.user != null
							&& !CommonTools.isNullOrBlank(Constants.user.getEmail())
							&& CommonTools.isEmail(Constants.user.getEmail())) {
						// The recipient is filled in only when a user exists and the address is
						// non-blank and passes CommonTools.isEmail.
						email.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { Constants.user.getEmail() });
					}
					/* 设置邮件主题 */
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
					/* 设置邮件内容 */
					email.putExtra(android.content.Intent.EXTRA_TEXT, content);
					/* 调用系统的邮件系统 */
					mContext.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
					// Set once the chooser is launched, whether or not a mail is actually sent.
					isShareSuccess = true;
					closeDlg();
				}

			}
		}
	};
	
	/**
	 * Shared by the QQ, QQ-zone and both WeiXin paths; every callback logs and closes the dialog,
	 * and onError also shows a failure tip.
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
			// Shows the failure tip for 1000, handed to CustomToast.showToast as the duration.
			showTipInfo("分享失败", 1000);
			closeDlg();
		}
	};
	
	private static void closeDlg()
	{
		// Nulling dlg after dismiss makes repeated calls harmless, which the click branches and
		// listener callbacks rely on.
		if (dlg != null)
		{
			dlg.dismiss();
			dlg = null;
		}
	}

	/**
	 * 增加用户显示tip提示文字
	 * 
	 * @param msg
	 * @param time
	 */
	protected static void showTipInfo(String msg, long time) {
		// Stops any tip still showing so that at most one is tracked; needs mContext already set
		// by showSheet.
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
		customtoast = new CustomToast(mContext);
		customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
		customtoast.showToast(time);
	}

	/**
	 * 停止用户显示tip提示文字
	 * 
	 */
	protected static void cancelTipInfo() {
		// Does nothing when no tip is tracked; otherwise stops it and forgets it.
		if (customtoast != null) {
			customtoast.stopToast();
			customtoast = null;
		}
	}
	
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network, otherwise whether it is connected or
		// connecting. Uses mContext, so showSheet must have run first.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnectedOrConnecting();
		}
		return false;
	}

}
