/*
 * Shows a web page in mwebview, exposes a HomeImpl bridge to its JavaScript as "wxb", adds the
 * logged-in user's id to product URLs, and tells the page its size in dip once the view is
 * measured. goAlipay, from AlipayListener, looks up payment parameters for an order on the server
 * and starts AlipayUtil. When the payment succeeds, onPaySuccess loads the callback URL saved in
 * returnUrl. The title-bar button shares a product link built from id and clogo, and offers login
 * first when no user is set. The login result comes back through onActivityResult, which reloads
 * the page.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.Button;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.AlipayParam;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.ui.base.BaseHomeWapActivity;
import com.velsafen.xiaobai.wap.impl.HomeImpl;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("SetJavaScriptEnabled")
public class HomeWapActivity extends BaseHomeWapActivity implements
		AlipayUtil.AlipayListener {

	protected AlipayUtil alipay;
	/**
	 * Callback URL from the last successful order lookup; it must be set before onPaySuccess runs,
	 * because that method loads it.
	 */
	private String returnUrl;
	/**
	 * Product id from the "id" extra, or -1 when the extra is absent; onCreate may fill it from
	 * the URL, and shareUser puts it in the share link.
	 */
	private int id;
	private HomeImpl impl;
	private String clogo;

	/**
	 * Reused buffer; every build in shareUser clears it with setLength(0) first.
	 */
	private StringBuffer strs = new StringBuffer();
	private ConfrimDialog confrimShare = null;
	private boolean ishowRightBtn = true;
	private boolean ishowLeftBtn = true;
	/**
	 * Makes setWandH go to the page only once, on the first pre-draw after the view has a size.
	 */
	private boolean hasMeasured = false;
	
	/** 数据库操作帮助类 **/
	private DBHelperUtil dbUtil = null;
	
	@ViewInject(id = R.id.publicTitleSave, click = "sendClientListener")
	public Button sendClientBtn;

	@SuppressLint({ "JavascriptInterface" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbUtil = new DBHelperUtil(this);
		
		// The -1 default marks "not given", so the productId parse below may replace it.
		id = getIntent().getIntExtra("id", -1);
		clogo = getIntent().getStringExtra("logo");
		impl = new HomeImpl(this, mwebview, dbUtil);
		// Both flags default to false when the extra is missing, which overrides the field
		// initializers of true.
		ishowRightBtn = getIntent().getBooleanExtra("ishowRightBtn", false);
		ishowLeftBtn = getIntent().getBooleanExtra("ishowLeftBtn", false);
		// 增加js接口
		mwebview.addJavascriptInterface(impl, "wxb");

		if(Constants.user!=null){
			if(url.indexOf("productId=")>-1){
				if(id < 0){
					// The id is the text after the 10-character "productId=" up to the end of the
					// URL; for "a.html?productId=42" it is "42". The value is kept only if
					// CommonTools.isInteger accepts it, otherwise id stays -1.
					String ids = url.substring(url.indexOf("productId=")+10);
					if(CommonTools.isInteger(ids)){
						id = Integer.parseInt(ids);
					}
				}
				
				// userId is added only once, with "&" when a query already exists and "?"
				// otherwise; "a.html?productId=42" becomes "a.html?productId=42&userId=<id>".
				if(url.indexOf("userId") < 0){
					if(url.indexOf("?")>-1){
						url += "&userId="+Constants.user.getUserId();
					}else{
						url += "?userId="+Constants.user.getUserId();
					}
				}
				
			}
		}

		LogUtil.Log(url);
		
		if(ishowRightBtn){
			sendClientBtn.setText(getString(R.string.send_client));
			sendClientBtn.setVisibility(View.VISIBLE);
			sendClientBtn.setTextColor(getResources().getColor(R.color.white));
			sendClientBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		}else{
			sendClientBtn.setVisibility(View.GONE);
			sendClientBtn.setText("");
			sendClientBtn.setEnabled(false);
			sendClientBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		
		if(!ishowRightBtn){
			findViewById(R.id.bar_left_btn).setVisibility(View.GONE);
			findViewById(R.id.bclose).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bar_left_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.bclose).setVisibility(View.VISIBLE);
		}
		
		// 清除网页缓存
		mwebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebview.clearCache(true);
        mwebview.destroyDrawingCache();

		mwebview.getSettings().setJavaScriptEnabled(true);
		mwebview.getSettings().setDomStorageEnabled(true);
		mwebview.getSettings().setAllowFileAccess(true);
		mwebview.getSettings().setAppCacheEnabled(true);
		ViewTreeObserver vto = mwebview.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			@Override
	        public boolean onPreDraw() { 
				 // Pre-draw runs before every frame, and width and height read 0 until layout, so
				 // the call waits for real sizes; returning true lets drawing go on.
				 if (!hasMeasured) {
					 if(mwebview.getWidth() != 0 && mwebview.getHeight() != 0){
						 mwebview.loadUrl("javascript:setWandH("+px2dip(HomeWapActivity.this, mwebview.getWidth())+","+px2dip(HomeWapActivity.this, mwebview.getHeight())+")");  
						 hasMeasured = true; 
					 }
				 } 
				 return true;  
			 } 
		});
		load();// 加载url
	}

	/**
	 * Divides pixels by screen density and adds 0.5 so the cast rounds to the nearest value: 1081
	 * px at density 2.0 gives 540.5 + 0.5, so 541.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Click handler bound by ViewInject. With no user it asks for login first, otherwise it shares
	 * at once.
	 */
	public void sendClientListener(View v){
		if(Constants.user == null){
			confrimShareLogin();
		}else{
			shareUser();
		}
	}
	
	@Override
	public void goAlipay(String orderId) {
		// param is a shared map, so each call overwrites the previous orderId.
		param.put("orderId", orderId);
		LogUtil.Log("orderId:" + orderId);
		// The lookup is built and started on the UI thread, whatever thread goAlipay was called
		// from.
		HomeWapActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				service = new QueryGetModel(new OnAsynchDataListener() {

					@Override
					public void onSuccess(Object result) {
						AlipayParam params = (AlipayParam) result;
						if (params != null) {
							// Only code "0000" starts payment; any other code is shown to the user
							// as it is.
							if (params.getCode().equals("0000")) {
								alipay = new AlipayUtil(HomeWapActivity.this,
										HomeWapActivity.this);
								returnUrl = params.getCall_back_url();
								alipay.gotoPay(params.getOrderId(),
										params.getOut_trade_no(),
										params.getSubject(),
										params.getSubject(),
										params.getTotal_fee(),
										params.getCall_back_url(),
										params.getNotify_url());
							} else {
								showTipInfo(params.getCode());
							}
						}
					}

					@Override
					public void onFail() {
						showTipInfo("小白要休息一下，暂时无法支付！");
					}
				}, HomeWapActivity.this, Constants.paysUrl
						+ "alipay/getAlipayByOrderId.do", param, false);
				// Caching is off, so every order lookup goes to the server.
				service.setLoadCache(false);
				service.start(new AlipayParam());
			}
		});

	}

	@Override
	public void onPaySuccess(String result) {
		HomeWapActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, points url at the callback URL saved in goAlipay, and
				// reloads.
				url = returnUrl;
				load();
			}
		});
	}

	@Override
	public void onPayFail(String info) {
		showTipInfo(info);
	}
	
	/**
	 * The left button ("继续发送") shares without login. The right button opens LoginActivity with
	 * request code impl.loginContractResult, which onActivityResult handles.
	 */
	private void confrimShareLogin(){
		// Closes any earlier dialog first, so only one is open.
		dissConfrimShare();
		confrimShare = new ConfrimDialog(this, getString(R.string.app_name)
				,"继续发送" , "马上登录","亲，登录后发送给Ta有奖励哦！");
		confrimShare.addListener(new ConfrimDialog.ConfrimListener() {
			
			@Override
			public void onRightListener(View v) {
				dissConfrimShare();
				Intent intent = new Intent(HomeWapActivity.this ,LoginActivity.class);
				startActivityForResult(intent, impl.loginContractResult);
			}
			
			@Override
			public void onLeftListener(View v) {
				dissConfrimShare();
				shareUser();
			}
		});
		confrimShare.show();
	}
	
	private void dissConfrimShare(){
		if(confrimShare != null){
			confrimShare.dismiss();
			confrimShare = null;
		}
	}
	
	public void shareUser(){
		HashMap<String, String> shareMap = new HashMap<String, String>();
        shareMap.put("title", subject);

        String link = null;
        // With a user the link is "<webLink>/p/<userId>/list/<id>.html", otherwise
        // "<webLink>/p/list/<id>.html".
        if(Constants.user != null){
    		strs.setLength(0);
    		strs.append(Constants.webLink);
    		strs.append("/p/");
    		strs.append(Constants.userId).append("/list/");
    		strs.append(id).append(".html");
        }else{
    		strs.setLength(0);
    		strs.append(Constants.webLink);
    		strs.append("/p/");
    		strs.append("list/");
    		strs.append(id).append(".html");
        }
		link = strs.toString();

		strs.setLength(0);
		// The share text is the fixed message with the link added straight after it.
		strs.append("亲，帮您找到了一款适合您的产品，保障全面、超高性价比，计划时间任您选择！马上点击看看吧！");
		strs.append(link);
        shareMap.put("content", strs.toString());
        strs.setLength(0);
		strs.append(clogo);
		String pic = strs.toString();
        // imgUrl is added only when the logo text is not blank, prefixed with Constants.staticUrl.
        if(!CommonTools.isNullOrBlank(pic)){
    		strs.setLength(0);
    		strs.append(Constants.staticUrl).append(pic);
            shareMap.put("imgUrl", strs.toString());
        }
        shareMap.put("link", link);
        shareMap.put("appName", getString(R.string.app_name));
        ShareWidget.showSheet(HomeWapActivity.this, shareMap,false,null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) in both of its branches; other keys go to the superclass.
		boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebview.canGoBack()) {
        	// When impl.appPayGoBack is set, back calls payGoback instead of going back in
        	// history. Clearing the flag means the next back navigates normally. With no history
        	// left, back closes the activity.
        	if(impl.appPayGoBack){
        		impl.payGoback();
        		impl.appPayGoBack = false;
        	}else{
        		mwebview.goBack();
        	}
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After login the page reloads whatever resultCode is, and userId is added only if a user
		// is now set. Contact-choice results are passed to impl.initPhUser.
		if(requestCode == impl.loginContractResult){
			if(Constants.user != null){
				url += "&userId="+Constants.user.getUserId();
			}
			load();
		}
		if(requestCode == impl.choiceContractResult){
			impl.initPhUser(requestCode, resultCode, data);
		}
	}
	
}
