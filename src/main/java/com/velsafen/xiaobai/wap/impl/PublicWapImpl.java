/*
 * A JavaScript bridge for the WebView shown by PublicWapActivity: page scripts call its annotated
 * methods, and those methods start other screens, open share sheets, ask before placing a phone
 * call, or close the host activity. Most of this work is posted to the UI thread with
 * runOnUiThread. The constructor needs a PublicWapActivity, and that activity is the context for
 * every Intent. The confrim field links linkListener to dissConfrim. isUpdate either calls back
 * into the page through setLoginInfo(1) or broadcasts and may finish the activity.
 */
package com.velsafen.xiaobai.wap.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.NonloginExceedingActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.PublicWapActivity;
import com.velsafen.xiaobai.ui.TiYongListActivity;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;

public class PublicWapImpl extends BaseWapImpl{
	
	/**
	 * Host activity that is the context for each Intent, and the value returned by getActivity.
	 */
	private PublicWapActivity activity;

	@Override
	public Activity getActivity() {
		return activity;
	}

	private DBHelperUtil dbUtil;
	
	/**
	 * Dialog opened by linkListener, held so either button can dismiss it through dissConfrim.
	 */
	private ConfrimDialog confrim;
	
	public PublicWapImpl(BaseActivity baseActivity,
			WebView webView,DBHelperUtil dbUtil) {
		// Throws ClassCastException unless the BaseActivity passed in is a PublicWapActivity.
		activity=(PublicWapActivity)baseActivity;
		// mWebView is inherited, and setting it here ties orther and loadUpdateNotice to the page
		// that owns this bridge.
		mWebView=webView;
		this.dbUtil=dbUtil;
	}
	
	/**
	 * 关闭webviewactivity方法
	 */
	@JavascriptInterface
	public void colse(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sets "non" to false on the activity's own launching intent and returns that
				// intent with result code 22225, so the caller's result handler gets both the code
				// and the extra.
				activity.getIntent().putExtra("non", false);
				activity.setResult(22225, activity.getIntent());
				activity.finish();
			}
		});
	}
	
	/**
	 * 设置返回键：能后退时后退，否则关闭页面
	 */
	@JavascriptInterface
	public void orther(){
		// Only replaces the return button's listener and navigates nothing right away. After this
		// call a tap goes back through WebView history and finishes the activity only when no
		// history is left.
		activity.returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mWebView.canGoBack()) {
					activity.finish();
				} else {
					mWebView.goBack();
				}
			}
		});
	}
	
	
	
	@Override
	@JavascriptInterface
	public void getType(final int id) {
		// JavascriptInterface methods are called off the UI thread, so starting activities is
		// posted to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Id 1 always opens the inviting screen. Ids 2 and 3 open a list when a user is
				// logged in and the non-login screen with a title otherwise. Any other id does
				// nothing.
				if(id==1){
					Intent intent_ = new Intent(activity,
							InvitingClientsActivity.class);
					activity.startActivity(intent_);
				}else if(id==2){
					if(Constants.user==null){
						Intent intent = new Intent(activity,NonloginExceedingActivity.class);
						intent.putExtra("title", "推广奖励表");
						activity.startActivity(intent);
					}else {
						Intent intent = new Intent(activity, TiYongListActivity.class);
						activity.startActivity(intent);	 
					}
				}else if(id==3){
					if(Constants.user==null){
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

	@JavascriptInterface
	public void gotoList(int id) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final int type = id;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Mapping: -1 gives type 1; 1 gives type 4 and typeId 1, launched from the
				// application context with NEW_TASK; 0 gives type 2. Any other value is passed
				// through, so 7 gives type 7 and typeId 7.
				if(type==-1){
					Intent infoIntent = new Intent(activity,ProductListActivity.class);
					infoIntent.putExtra("type", 1);
					activity.startActivity(infoIntent);
				}else if(type==1){
					Intent infoIntent = new Intent(activity.getApplicationContext(),ProductListActivity.class);
					infoIntent.putExtra("typeId", 1);
					infoIntent.putExtra("type", 4);
					infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(infoIntent);
				}else{
					if(type==0){
						Intent intent = new Intent(activity,ProductListActivity.class);
						intent.putExtra("type", 2);
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent(activity,ProductListActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("typeId", type);
						activity.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 跳转到保险wap页面
	 */
	@JavascriptInterface
	public void getUrl(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					Intent intent = new Intent(activity,InsuranceWapActivity.class);
					if(Constants.user!=null){
						// Adds userId with "&" when the url already has a query and with "?"
						// otherwise. For user id 42, "a.html?x=1" becomes "a.html?x=1&userId=42".
						if(url.indexOf("?")>-1){
							intent.putExtra("url", url+"&userId="+Constants.user.getUserId());
						}else{
							intent.putExtra("url", url+"?userId="+Constants.user.getUserId());
						}
					}else{
						intent.putExtra("url", url);
					}
					intent.putExtra("title", "");
					intent.putExtra("ishowRightBtn", false);
					activity.startActivity(intent);
			}
		});
	}

	/**
	 * 跳转到成功支付的wap页面
	 */
	@Override
	@JavascriptInterface
	public void successpay(final String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent itent = new Intent(activity, InsuranceWapActivity.class).putExtra("title", "订单详情");
				// The path is appended directly to Constants.webLink, so it must be relative to
				// that base.
				itent.putExtra("url", Constants.webLink+path);
				activity.startActivity(itent);
				
				// The order page is started before this activity finishes, so the user lands on it
				// once this screen closes.
				XiaoBao.chearProductApp();
				activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
				activity.finish();
			}
		});
	}

	/**
	 * 分享功能
	 */
	@JavascriptInterface
	public void share(final String link, final String title, final String content,
			final String img) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				shareMap.put("title", title);
				shareMap.put("content", content);
				// A null, blank, or "http"-containing link is kept as given, and any other link is
				// prefixed with webLink. The image gets the same treatment with staticUrl.
				if(CommonTools.isNullOrBlank(link)||link.indexOf("http") != -1){
					shareMap.put("link", link);
				}else{
					shareMap.put("link", Constants.webLink + link);
				}
				if(CommonTools.isNullOrBlank(img)||img.indexOf("http") != -1){
					shareMap.put("imgUrl", img);
				}else{
					shareMap.put("imgUrl", Constants.staticUrl + img);
				}
				
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareWidget.showSheet(activity, shareMap, null, null);
			}
		});
	}

	/**
	 * 拨打电话
	 */
	@Override
	@JavascriptInterface
	public void linkListener(final String phone) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The left button only dismisses the dialog. The right button dismisses it and
				// then places the call.
				confrim = new ConfrimDialog(activity, activity.getString(R.string.app_name),"取消","呼叫", "是否呼叫"+phone+"！");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {
					@Override
					public void onRightListener(View view) {
						dissConfrim();
						// ACTION_CALL dials at once instead of opening the dialer, which on
						// Android needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}
	
					@Override
					public void onLeftListener(View view) {
						dissConfrim();
					}
				});
				confrim.show();
			}
		});
	}
	
	/**
	 * 分享已领取的保障订单
	 */
	@JavascriptInterface
	public void zxSendC(final String name,final String oid) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> shareMap = new HashMap<String, String>();
				shareMap.put("title", "这是我刚刚帮您领取的"+name+"保障，让您新年出行无忧，快看看吧！");
				shareMap.put("content", "让过年回家的你，坐高铁/飞机有稳稳的幸福");
				// The oid is concatenated into the query string as it comes, with no encoding.
				shareMap.put("link", Constants.webLink + "/proinfo/findOrder.do?oid="+oid);
			
				shareMap.put("appName", activity.getString(R.string.app_name));
				ShareInvitaWidget.showSheet(activity, shareMap, false, "");
			}
		});
	}

	
	/**
	 * The null check lets this run after either button, and clearing the field drops the finished
	 * dialog.
	 */
	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}
	/**
	 * App自更新
	 */
	@Override
	@JavascriptInterface
	public void isUpdate(){
		// This runs on the calling thread, and only the page callback is posted to the UI thread.
		UpdateVersionService upservce = new UpdateVersionService(activity);
		boolean isupdate = upservce.isUpdate();
		if(isupdate){
			loadUpdateNotice();
		}else{
			activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			activity.finish();
		}
	}
	
	@JavascriptInterface
	public void isUpdate(String isFinish){
		UpdateVersionService upservce = new UpdateVersionService(activity);
		boolean isupdate = upservce.isUpdate();
		if(isupdate){
			loadUpdateNotice();
		}else{
			activity.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.fav"));
			// Only the exact string "true" finishes the activity; null or "True" leave it open
			// after the broadcast.
			if(("true").equals(isFinish)){
				activity.finish();
			}
		}
	}
	
	private void loadUpdateNotice() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls the page's own setLoginInfo function with 1 to start the update notice.
				// loadUrl is made from the UI thread.
				mWebView.loadUrl("javascript:setLoginInfo(1)");
			}
		});
	}
	
	@Override
	public void downloadApk(){
		// A fresh UpdateVersionService is built on each call, so nothing carries over from an
		// earlier isUpdate check.
		UpdateVersionService upservce = new UpdateVersionService(activity);
		upservce.downloadLatestApk();
	}
	
}
