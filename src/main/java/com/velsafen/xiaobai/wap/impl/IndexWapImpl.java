/*
 * Connects script in a WebView to native screens. Methods marked @JavascriptInterface are called
 * by page script off the UI thread, so most of them post their work to the owning Activity's UI
 * thread before they build an Intent, show a dialog or touch the WebView. Product ids and URLs
 * from the page become detail-page links on Constants.webLink, with the user's id added when
 * Constants.user is set. Answers go back to the page by loading javascript: URLs into mWebView.
 * The host activity feeds its activity results to initPhUser, and favorite changes use the id that
 * setFavId stored earlier.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.google.gson.Gson;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.choice.ChoiceContactsActivity;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.param.ApkParam;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.HashMap;
import java.util.List;

public class IndexWapImpl  extends BaseWapImpl {
	
	/**
	 * 投保人联系人返回标示
	 */
	public int choiceContractResult = 1000010;
	/**
	 * Request code that confrimInsureLogin passes when it starts LoginActivity for a result.
	 */
	public int loginContractResult = 1000020;
	/**从支付界面返回*/
	public boolean appPayGoBack = false;
	
	/**当前操作的id*/
	private int favId;
	/**
	 * Helper supplied by the owner, used only to add or cancel the favorite keyed by favId.
	 */
	private DBHelperUtil dbUtil;
	/**
	 * Published as Constants.vInfo by the constructor; initPhUser later reads and clears the user
	 * list held by that global.
	 */
	OrderInfo info = new OrderInfo();

	/**
	 * The owning screen; every Intent, dialog and finish() in this class goes through it.
	 */
	private Activity activity;

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * The confirm dialog currently showing, if any. linkListener and confrimInsureLogin replace
	 * it, and dissConfrim dismisses it and sets it to null, so a second dismiss does nothing.
	 */
	private ConfrimDialog confrim;
	
	public IndexWapImpl(Activity owner, WebView webView, DBHelperUtil dbHelper){
		this.activity= owner;
		this.mWebView=webView;
		this.dbUtil=dbHelper;
		// Each new instance replaces the global order holder with its own OrderInfo.
		Constants.vInfo=info;
	}

	@Override
	@JavascriptInterface
	public void getPInfo(final int id) {
		// Bridge calls arrive on a background thread, so the activity is started from a Runnable
		// posted to the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?");
				// For example, with id 42 and user 7 the URL is webLink +
				// "/proinfo/detail.do?isApp=1&productId=42&userId=7". With no user, the userId
				// part is left out.
				reqUrl.append("isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				// 跳转到详情界面
				Intent itent = new Intent(activity,
						InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				// Two specific product ids get fixed titles. Every other id uses the generic
				// detail title.
				if (id == 1001922) {
					itent.putExtra("title", "运筹帷幄投连险");
				} else if (id == 1002020) {
					itent.putExtra("title", "资金账户险");
				} else {
					itent.putExtra("title", "产品详情");
				}
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				activity.startActivity(itent);
			}
		});

	}
	
	/**打开产品详情并关闭当前界面*/
	@Override
	@JavascriptInterface
	public void getPCloseInfo(final int id) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?");
				reqUrl.append("isApp=1&productId=" + id);
				if (Constants.user != null) {
					reqUrl.append("&userId=" + Constants.user.getUserId());
				}
				Intent itent = new Intent(activity,
						InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				activity.startActivity(itent);
				// Uses the same detail URL as getPInfo but always the generic title. It finishes
				// the current screen after starting the new one, so pressing back skips it.
				activity.finish();
			}
		});

	}

	/**页面标示*/
	@Override
	@JavascriptInterface
	public void getType(final int id){
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// 1 opens invitations, 2 the promotion reward list and 3 the customer list. Any
				// other value does nothing. Cases 2 and 3 need isUserLogin(); otherwise
				// NonloginExceedingActivity opens with the same title.
				if (id == 1) {
					//点击邀请客户
					Intent intent = new Intent(activity,InvitingClientsActivity.class);
					activity.startActivity(intent);
				}else if (id == 2) {//点击推广商品
					if(!isUserLogin()){
						Intent intent = new Intent(activity,NonloginExceedingActivity.class);
						intent.putExtra("title", "推广奖励表");
						activity.startActivity(intent);
					}else{
						Intent itent = new Intent(activity,
								InsuranceWapActivity.class);
						//点击已有推广
						itent.putExtra("url", Constants.webLink + "/money/list.do?isMyApp=true&userId="+Constants.userId);
						itent.putExtra("title", "推广奖励表");
						itent.putExtra("ishowRightBtn", false);
						activity.startActivity(itent);
					}
				}else if (id == 3) {//客户资料信息
					if(!isUserLogin()){
						Intent intent = new Intent(activity,NonloginExceedingActivity.class);
						intent.putExtra("title", "客户资料信息");
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent(activity,ContactsListActivity.class);
						activity.startActivity(intent);
					}
				}
			}
		});	
	}
	
	@Override
	@JavascriptInterface
	public void getList(final int id) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Maps page ids to ProductListActivity extras: -1 gives type 1, 0 gives type 2, 4
				// gives type 5 with typeId 4, and 1 gives type 4 with typeId 1. Any other id n
				// sends n as both type and typeId, so 3 gives type 3 and typeId 3.
				if(id == -1){
					Intent intent = new Intent(activity
							.getApplicationContext(),
							ProductListActivity.class);
					intent.putExtra("type", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}else if(id == 0){
					Intent intent = new Intent(activity
							.getApplicationContext(),
							ProductListActivity.class);
					intent.putExtra("type", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}else if(id == 4){
					Intent intent = new Intent(activity
							.getApplicationContext(),
							ProductListActivity.class);
					intent.putExtra("typeId", 4);
					intent.putExtra("type", 5);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}else if(id == 1){
					Intent intent = new Intent(activity
							.getApplicationContext(),
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity
							.getApplicationContext(),
							ProductListActivity.class);
					intent.putExtra("type", id);
					intent.putExtra("typeId", id);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 界面跳转
	 * @param url
	 */
	@JavascriptInterface
	public void getUrl(final String url) {
		activity.runOnUiThread(new Runnable() {

			public void run() {

				// A URL with "vs=1" anywhere in it opens unchanged in WapActivity.
				if (url.indexOf("vs=1") > -1) {
					Intent intent = new Intent(activity,
							WapActivity.class);
					intent.putExtra("url", url);
					activity.startActivity(intent);
				} else {

					String tag = "/list/";
					String subTag = ".html";
					// For ".../list/123.html", begin points at "/list/" and end at ".html". The
					// substring "/list/123" loses the tag and becomes "123", which opens the
					// detail page. A non-numeric id, or a missing marker, falls through to opening
					// the URL as given.
					int begin = url.indexOf(tag);
					int end = url.indexOf(subTag);
					if (begin > -1 && end > -1) {
						String id = url.substring(begin, end).replace(tag, "");
						if (CommonTools.isInteger(id)) {
							StringBuffer reqUrl = new StringBuffer(
									Constants.webLink
											+ "/proinfo/detail.do?");
							reqUrl.append("isApp=1&productId=" + id);
							if (Constants.user != null) {
								reqUrl.append("&userId="
										+ Constants.user.getUserId());
							}
							Intent itent = new Intent(
									activity,
									InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							itent.putExtra("title", "产品详情");
							itent.putExtra("id", id);
							itent.putExtra("ishowRightBtn", true);
							activity.startActivity(itent);
							// Returns so the fallback Intent below is not started as well.
							return;
						}
					}

					Intent intent = new Intent(
							activity,
							InsuranceWapActivity.class);
					// When a user is set and the URL has no "userId", the id is appended: "a.html"
					// becomes "a.html?userId=7" and "a.html?x=1" becomes "a.html?x=1&userId=7".
					if (Constants.user != null) {
						if (url.indexOf("userId") < 0) {
							if (url.indexOf("?") > -1) {
								intent.putExtra(
										"url",
										url + "&userId="
												+ Constants.user.getUserId());
							} else {
								intent.putExtra(
										"url",
										url + "?userId="
												+ Constants.user.getUserId());
							}
						} else {
							intent.putExtra("url", url);
						}
					} else {
						intent.putExtra("url", url);
					}
					intent.putExtra("title", "");
					intent.putExtra("ishowRightBtn", false);
					activity.startActivity(intent);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void getUrl(final String url, final String title) {
		activity.runOnUiThread(new Runnable() {

			public void run() {

				if (url.indexOf("vs=1") > -1) {
					Intent intent = new Intent(activity,
							WapActivity.class);
					intent.putExtra("url", url);
					activity.startActivity(intent);
				} else {

					String tag = "/list/";
					String subTag = ".html";
					int begin = url.indexOf(tag);
					int end = url.indexOf(subTag);
					Intent intent = new Intent(
							activity,
							InsuranceWapActivity.class);
					if (begin > -1 && end > -1) {
						String id = url.substring(begin, end).replace(tag, "");
						if (CommonTools.isInteger(id)) {
							StringBuffer reqUrl = new StringBuffer(
									Constants.webLink
											+ "/proinfo/detail.do?");
							reqUrl.append("isApp=1&productId=" + id);
							if (Constants.user != null) {
								reqUrl.append("&userId="
										+ Constants.user.getUserId());
							}
							Intent itent = new Intent(
									activity,
									InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							if (!CommonTools.isNullOrBlank(title)) {
								itent.putExtra("title", title);
							} else {
								itent.putExtra("title", "产品详情");
							}
							itent.putExtra("id", id);
							itent.putExtra("ishowRightBtn", true);
							activity.startActivity(itent);
							return;
						}
					} else {
						if (!CommonTools.isNullOrBlank(title)) {
							intent.putExtra("title", title);
						} else {
							intent.putExtra("title", "");
						}
					}

					if (Constants.user != null) {
						if (url.indexOf("userId") < 0) {
							if (url.indexOf("?") > -1) {
								intent.putExtra(
										"url",
										url + "&userId="
												+ Constants.user.getUserId());
							} else {
								intent.putExtra(
										"url",
										url + "?userId="
												+ Constants.user.getUserId());
							}
						} else {
							intent.putExtra("url", url);
						}
					} else {
						intent.putExtra("url", url);
					}
					intent.putExtra("ishowRightBtn", false);
					activity.startActivity(intent);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void over(){
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// Lets page script close the current screen.
				activity.finish();
			}
		});
	}

	/**提示确认框*/
	@Override
	@JavascriptInterface
	public void linkListener( final String phone) {
		activity.runOnUiThread(new Runnable() {

			public void run() {

				// The left button only closes the dialog. The right button closes it and places
				// the call with ACTION_CALL on "tel:" plus the number, which dials without further
				// confirmation.
				confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name), "取消","呼叫", "是否呼叫" + phone + "！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					public void onRightListener(View v) {
						dissConfrim();

						Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}

					public void onLeftListener(View v) {
						dissConfrim();
					}
				});
				confrim.show();
			}
		});
	}

	/**
	 * Null check plus reset makes this fine to call from either button or when no dialog exists.
	 */
	private void dissConfrim() {
		
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}
	
	@Override
	@JavascriptInterface
	public void successpay(final String path) {
		activity.runOnUiThread(new Runnable() {

			public void run() {

				// Opens the order detail at webLink + path, clears the cart through XiaoBao,
				// broadcasts the order-success action and then finishes this screen.
				Intent itent = new Intent(activity,
						InsuranceWapActivity.class).putExtra("title", "订单详情");
				itent.putExtra("url", Constants.webLink + path);
				activity.startActivity(itent);
				//清除购物车
				XiaoBao.chearProductApp();
				activity.sendBroadcast(new Intent(
						"com.velsafen.xiaobai.main.success.order"));
				activity.finish();
			}
		});
	}
	
	/**判断当前版本是否最新*/
	@Override
	@JavascriptInterface
	public void isUpdateForJs(){
		// The package lookups are inside the try, so a failed lookup leaves versionCode and
		// versionName out and the request is still sent.
		final HashMap<String, Object> param = new HashMap<String, Object>();
	    param.put("packName", activity.getPackageName());
		try {
			param.put("ios", "android");
			param.put("versionCode", activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0).versionCode);
			param.put("versionName", activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		
		// Asks appUrl + "/app/home/version.do" for the latest version. onSuccess casts its result
		// to ApkParam.
		QueryGetModel services = new QueryGetModel(activity, Constants.appUrl
				+ "/app/home/version.do", param,false);
		
		services.addListener(new OnAsynchDataListener() {
			
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					ApkParam pv = (ApkParam) result;
					int lianVersionName = 0;
					try {
						lianVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					int versionName = pv.getVersion();

					// Example: server version 12 and installed 11 send 'true'; equal or lower
					// sends 'false'. If the local lookup failed, the local value stays 0, so any
					// positive server version sends 'true'. A null result or onFail sends nothing
					// to the page.
					if (versionName > lianVersionName) {
						//手机目前版本 小于服务器版本
						activity.runOnUiThread(new Runnable() { 
	                        // WebView calls must run on the UI thread, so the page callback is
	                        // posted there.
	                        public void run() { 
	                        	mWebView.loadUrl("javascript:isUpdateResult('true')");
	                        } 
	                     }); 
						
					}else{
						//手机目前版本 大于等于 服务器版本
						activity.runOnUiThread(new Runnable() { 
	                        public void run() { 
	                        	mWebView.loadUrl("javascript:isUpdateResult('false')");
	                        } 
	                     }); 
					}
				}
			}
			@Override
			public void onFail() {
			}
		});
		services.start(new ApkParam());
		
	}
	
	/**是否跟新APP*/
	@Override
	@JavascriptInterface
	public void isUpdate(){
		// Checks for an update on the calling bridge thread. If one exists the page gets
		// setLoginInfo(1); if not, the fav action is broadcast and the screen finishes.
		UpdateVersionService update = new UpdateVersionService(activity);
		 boolean isUpdate = update.isUpdate();
		 if(isUpdate){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:setLoginInfo(1)");
				}
			});
		 }else{
			 activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			activity.finish();
		 }
	}
	
	/** 选择投保人和被投保人 **/
	@JavascriptInterface
	public void selectContacts() {
		Intent it = new Intent(activity, ChoiceContactsActivity.class);
		// The picked contacts come back through the host's activity result under
		// choiceContractResult, which initPhUser handles.
		activity.startActivityForResult(it, choiceContractResult);
	}

	@JavascriptInterface
	public void setFavId(String favId) {
		// Stores the id that setFavoritesed and setUnFavoritesed use; until this runs they use the
		// int default 0. A non-numeric string makes Integer.valueOf throw NumberFormatException.
		this.favId = Integer.valueOf(favId);
	}

	// 未登陆直接跳转到登陆界面
	@JavascriptInterface
	public void nonLogin() {
		Intent login = new Intent(activity, LoginActivity.class);
		activity.startActivity(login);
	}

	// 确认投保，判断是否登陆，如果登录注销，则提示是否登陆
	@Override
	@JavascriptInterface
	public void confrimInsureLogin() {
		// With no user, a dialog offers two choices. Continuing calls the page's gotoNextPage(1).
		// Logging in records InsuranceActivity as Constants.lastGotoClass and starts LoginActivity
		// with loginContractResult. With a user, the page goes straight to its next step.
		if (Constants.user == null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dissConfrimShare();
					confrim = new ConfrimDialog(activity,
							activity.getString(R.string.app_name), "继续投保",
							"马上登录", "亲，登录后投保有奖励哦！");
					confrim.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
							dissConfrimShare();
							Constants.lastGotoClass = InsuranceActivity.class;
							activity.startActivityForResult(new Intent(
									activity, LoginActivity.class),
									loginContractResult);
						}

						@Override
						public void onLeftListener(View v) {
							dissConfrimShare();
							mWebView.loadUrl("javascript:gotoNextPage(1)");
						}
					});
					confrim.show();
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:javascript:gotoNextPage(1)");
				}
			});
		}

	}

	/**
	 * 本地缓存添加收藏
	 */
	public void setFavoritesed(){
		dbUtil.addFavInfo(favId, 0);
	}
	
	/**
	 * 本地缓存取消收藏
	 */
	public void setUnFavoritesed(){
		dbUtil.cancelFavInfo(favId, 0);
	}

	@Override
	protected boolean isUserLogin() {
		// Login state here depends only on Constants.userId being 0 or more, not on
		// Constants.user, which the URL builders check.
		return Constants.userId>-1;
	}
	
	/**
	 * 页面返回接口的方法
	 */
	public void backFosJs(){
		// Not a bridge method. loadUrl is called directly, so callers must already be on the UI
		// thread.
		mWebView.loadUrl("javascript:backPage()");
		
	}
	
	/**
	 * 调用页面的方法
	 * @param jsonStr
	 */
	public void setContactsInfo(String jsonStr){
		// jsonStr is placed raw into the script as an argument, so it must be a valid JavaScript
		// expression such as a JSON array.
		mWebView.loadUrl("javascript:setContactsInfo("+jsonStr+")");
	}
	
	/**
	 * 联系人页面的回调处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void initPhUser(int requestCode, int resultCode, Intent data){
		try {
			// Acts only on the picker request code combined with
			// ChoiceContactsActivity.manysuccess. It serialises the shared user list with Gson,
			// for example "[{...}]", sends it to the page, then clears the list so the next pick
			// starts empty. Any exception is swallowed and the page is not told.
			if (requestCode==choiceContractResult&&resultCode == ChoiceContactsActivity.manysuccess) {
			List<InsurenUserInfo> result = Constants.vInfo.getUserList();
			Gson gson = new Gson();
			String jsonString = gson.toJson(result);
			setContactsInfo(jsonString);
			Constants.vInfo.getUserList().clear();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 判断是否需要更新
	 * @param isFinish
	 */
	@JavascriptInterface
	public void isUpdate( final String isFinish){
			// Works like isUpdate(), except that when no update is found the screen finishes only
			// if isFinish is exactly "true". Any other value, null included, keeps it open.
			UpdateVersionService update = new UpdateVersionService(activity);
			boolean isUpdate = update.isUpdate();
			 if(isUpdate){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:setLoginInfo(1)");
					}
				});
			 }else{
				 activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
				 if("true".equals(isFinish)){
					activity.finish();
				 }
			 }
	}

	@Override
	public void downloadApk() {
		// Hands the download of the newest APK to UpdateVersionService.
		UpdateVersionService update = new UpdateVersionService(activity);
		update.downloadLatestApk();
	}

}
