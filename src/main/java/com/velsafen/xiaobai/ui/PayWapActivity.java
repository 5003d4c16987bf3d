/*
 * Drives a payment web page and the native steps around it. The page calls the Wxb bridge: alipay
 * or cft loads that channel's pay URL for the order id and sets gotoStep to 1, error sets it to 3,
 * and success fetches the order detail for setItemClick. setItemClick builds an OrderInfo, stores
 * it in Constants.vInfo and opens OrderDetailActivity. Back presses from the key or the title bar
 * go through ConfirmOrder, whose branch depends on gotoStep and isSuccess. The SDK callback
 * onPaySuccess instead sends part of its result to a notify URL in the web view.
 */
package com.velsafen.xiaobai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.DESEncryptUtils;
import com.android.framework.util.DateUtils;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.global.ParamsUtil;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.OrderInfoParam;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 支付页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayWapActivity extends BaseActivity implements AlipayUtil.AlipayListener {
	private WebView mwebview;
	/**
	 * Gates both back paths. It is set true whenever a page finishes loading and false while the
	 * notify URL from onPaySuccess loads.
	 */
	private boolean isCanBack = true;
	private String subject;
	private String id;
	private String goToUrl;
	/**
	 * Credential type ids from the local credentialsType table, in query order, used to turn an id
	 * into a list position.
	 */
	private int[] idTypeArray;
	private AlipayUtil alipay;
	private DBHelperUtil db;
	private LoadingView loadwiget;
	// 是否支付成功
	private boolean isSuccess = false;

	private QueryGetModel orderListModel;
	private HashMap<String, String> orderExtentInfoMap;
	private ConfrimDialog confrim;

	private LinearLayout payLine;
	private String body;
	private double sumMoney;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTop();
		setContentView(R.layout.pay_wap);
		setTitle(getString(R.string.chose_pay));
		setReturnButton();
		this.db = new DBHelperUtil(PayWapActivity.this);
		this.loadwiget = (LoadingView) this.findViewById(R.id.loadcontro);
		this.mwebview = (WebView) this.findViewById(R.id.pay_wap_view);
		// A missing or blank url extra falls back to Constants.payUrl, the same page ConfirmOrder
		// returns to from a channel page.
		String url = getIntent().getStringExtra("url");
		if (CommonTools.isNullOrBlank(url)) {
			url = Constants.payUrl;
		}
		subject = getIntent().getStringExtra("subject");
		id = getIntent().getStringExtra("id");

		findViewById(R.id.orderInfo).setOnClickListener(paySuccessListener);
		payLine = (LinearLayout)findViewById(R.id.successLine);
		
		body = getIntent().getStringExtra("body");
		sumMoney = getIntent().getDoubleExtra("sumMoney",0.00);
		WebSettings webSettings = mwebview.getSettings();
		WebViewClient mwebViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished load re-enables back and swaps the loading view for the page,
				// undoing the hideData call made before every loadUrl.
				isCanBack = true;
				showData();
				hideLoadin();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this web view instead of being handed to another
				// app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.Log(failingUrl);
				// Any load error replaces the page with the bundled error page.
				mwebview.loadUrl("file:///android_asset/error/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

		mwebview.setWebChromeClient(new WebChromeClient());
		mwebview.setWebViewClient(mwebViewClient);

		webSettings.setJavaScriptEnabled(true);
		// The bridge is registered before the first loadUrl, so the initial page can call wxb.
		mwebview.addJavascriptInterface(new Wxb(), "wxb");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mwebview.requestFocus();
		// The loading view stays visible until onPageFinished calls showData.
		hideData();
		mwebview.loadUrl(url);
		// This replaces the plain return button set earlier, so the title-bar back follows the
		// same ConfirmOrder rule as the back key.
		setReturnButton(returnClickListener);
	}

	private android.view.View.OnClickListener returnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isCanBack)
				ConfirmOrder();
		}
	};
	/**
	 * 查看订单：延时发送订单成功广播
	 */
	private android.view.View.OnClickListener paySuccessListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showLoading(R.string.dualing);
			// Removing any pending run first means several taps within 500 ms still broadcast only
			// once, half a second after the last tap.
			mHander.removeCallbacks(gotoOrderSuccess);
			mHander.postDelayed(gotoOrderSuccess, 500);
		}
	};
	private Handler mHander = new Handler();
	
	private Runnable gotoOrderSuccess = new Runnable() {
		
		@Override
		public void run() {
			// The activity is added to Constants.productApp before the broadcast, and it is not
			// finished here.
			Constants.productApp.add(PayWapActivity.this);  
			PayWapActivity.this.sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
		}
	};
		
	/**
	 * Back never reaches the base class: it only runs ConfirmOrder, and it is ignored while
	 * isCanBack is false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCanBack)
				ConfirmOrder();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 支付跳转标识
	// 1已进入支付宝/财付通支付，3支付出错
	private int gotoStep = 0;

	/**
	 * Example: after alipay() sets gotoStep to 1, back reloads Constants.payUrl and resets to 0
	 * instead of leaving. After error() sets 3, back leaves at once. Otherwise an unpaid order
	 * asks for confirmation and a paid one leaves.
	 */
	protected void ConfirmOrder() {
		if (gotoStep == 1) {
			mwebview.requestFocus();
			hideData();
			mwebview.loadUrl(Constants.payUrl);
			gotoStep = 0;
		} else if (gotoStep == 3) {
			back();
		} else {
			if (!isSuccess) {
				// Any dialog already shown is dismissed first, so repeated back presses never
				// stack dialogs.
				dissConfrim();
				confrim = new ConfrimDialog(PayWapActivity.this,
						getString(R.string.app_name), "再看看", "继续支付",
						"是否确认放弃支付该订单？");
				confrim.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {// 关闭
						dissConfrim();
					}

					@Override
					public void onLeftListener(View v) {// 去订单
						dissConfrim();
						back();
					}

				});

				confrim.show();
			} else {
				back();
			}

		}
	}

	private void dissConfrim() {
		if (confrim != null) {
			confrim.dismiss();
			confrim = null;
		}
	}

	/**
	 * Bridge methods run on the WebView's JavaScript thread, so the ones that touch views post
	 * their work to the UI thread. error and the gotoStep reset in success write the field
	 * directly.
	 */
	final class Wxb {

		@JavascriptInterface
		public void alipay() {
			PayWapActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideData();
					mwebview.requestFocus();
					mwebview.loadUrl(Constants.alipay_pay_url + id);
					gotoStep = 1;
				}
			});
		}

		@JavascriptInterface
		public void error() {
			gotoStep = 3;
		}

		@JavascriptInterface
		public void cft() {
			PayWapActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideData();
					mwebview.requestFocus();
					mwebview.loadUrl(Constants.cft_pay_url + id);
					gotoStep = 1;
				}
			});
		}

		@JavascriptInterface
		public void success(String msg) {
			gotoStep = 0;
			PayWapActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isCanBack = true;
					isSuccess = true;
					showLoading("正在加载订单信息...");
					// The order id goes into the inherited param map sent with the detail request.
					// A null result is ignored, and a failure shows the network error.
					param.put("orderId", id);
					orderListModel = new QueryGetModel(PayWapActivity.this,
							Constants.appUrl + "/app/order/detail.do", param,
							false);
					orderListModel
							.addListener(new OnAsynchDataListener() {

								@Override
								public void onSuccess(Object paramObject) {
									OrderInfoParam p = (OrderInfoParam) paramObject;
									if (p != null) {
										setItemClick(p);
									}
								}

								@Override
								public void onFail() {
									showErrorTipInfo(R.string.un_net);
								}
							});
					orderListModel.start(new OrderInfoParam());
				}
			});
		}

	}

	/**
	 * The query runs only while idTypeArray is null, and a null or empty result leaves it null, so
	 * the next call queries again. Each id is parsed through its string form, so it must be
	 * numeric.
	 */
	public void initIdType() {
		if (idTypeArray == null) {
			ArrayList<HashMap<String, Object>> idTypeList = db.find(
					"credentialsType", null, null, null);
			if (idTypeList != null && idTypeList.size() > 0) {
				idTypeArray = new int[idTypeList.size()];
				for (int i = 0; i < idTypeList.size(); i++) {
					idTypeArray[i] = Integer.valueOf(""
							+ idTypeList.get(i).get("id"));
				}
			}
		}
	}

	/**
	 * Copies the server order into an OrderInfo and publishes it through ParamsUtil and
	 * Constants.vInfo. It then opens OrderDetailActivity with wapPaySyntony set, broadcasts the
	 * success action, calls XiaoBao.chearProductApp and finishes.
	 */
	public void setItemClick(OrderInfoParam itemMap) {
		initIdType();

		// 保险项目
		ParamsUtil.typeInsuranceList = itemMap.getEnsureList();
		ParamsUtil.itemMap = itemMap;

		OrderInfo vInfo = new OrderInfo();
		// 保险项目
		vInfo.setTypeInsuranceList(ParamsUtil.typeInsuranceList);

		vInfo.setBirthday(itemMap.getBrithday());
		vInfo.setConditContent(itemMap.getCondiContent());
		vInfo.setEmail(itemMap.getEmail());
		vInfo.setIdNum(itemMap.getIdnumber());

		int typeId = itemMap.getIdtype();
		vInfo.setIdTypeId(typeId);
		// Example: with the array {1, 2, 5}, typeId 5 gives index 2. A typeId not in the array
		// gives the array length, and a missing array gives 0.
		int idTypeIndex = 0;
		for (int id : idTypeArray != null ? idTypeArray : new int[0]) {
			if (id == typeId) {
				break;
			}
			idTypeIndex++;
		}

		vInfo.setIdType(idTypeIndex);
		vInfo.setMobile(itemMap.getMobile());
		vInfo.setName(itemMap.getUsername());
		vInfo.setProductName(itemMap.getName());
		vInfo.setReship(itemMap.getReship());
		// Only "M" maps to 0; every other value maps to 1.
		if (itemMap.getSex().equals("M")) {
			vInfo.setSex(0);
		} else {
			vInfo.setSex(1);
		}
		vInfo.setOrderIdNum(itemMap.getOrderIdNum());
		vInfo.setSellId(itemMap.getId());
		// If either date fails to parse, the method returns before storing vInfo, so no detail
		// screen opens and this activity stays.
		try {
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(DateUtils.convertStringToDate("yyyy-MM-dd HH:mm:ss",
					itemMap.getExpireDate()));
			vInfo.setEndTime(endTime);

			Calendar startTime = Calendar.getInstance();
			startTime.setTime(DateUtils.convertStringToDate("yyyy-MM-dd HH:mm:ss",
					itemMap.getEffectiveDate()));
			vInfo.setStartTime(startTime);
		} catch (Exception e) {
			return;
		}

		Double meont = itemMap.getPayMoney();
		vInfo.setMoney(meont);
		vInfo.setAccode(itemMap.getAccode());
		vInfo.setPdfurl(itemMap.getPdfUrl());
		vInfo.setMoneyType(itemMap.getMoneyType());
		vInfo.setOrderId(itemMap.getOid());
		vInfo.setOrderStatus(itemMap.getOrderStatus());
		vInfo.setReship(itemMap.getReship());
		vInfo.setInsuranStatus(itemMap.getIsInsuredStatus());
		vInfo.setIsGroup(itemMap.getIsGroup());
		vInfo.setProductType(itemMap.getProductType());

		// Extend info entries become a key-to-value map in which a repeated key keeps the last
		// value. With no entries, the OrderInfo extent map is left unset.
		int extendInfoCount = 0;
		if (itemMap.getOrderExtendInfo() != null
				&& itemMap.getOrderExtendInfo().size() > 0) {
			extendInfoCount = itemMap.getOrderExtendInfo().size();
			orderExtentInfoMap = new HashMap<String, String>();
			for (int i = 0; i < extendInfoCount; i++) {
				orderExtentInfoMap.put(itemMap.getOrderExtendInfo().get(i)
						.getProperKey(), itemMap.getOrderExtendInfo().get(i)
						.getProperValue());
			}
			vInfo.setOrderExtentInfo(orderExtentInfoMap);
		}

		Constants.vInfo = vInfo;
		Intent itent = new Intent(this, OrderDetailActivity.class).putExtra(
				"wapPaySyntony", true);
		startActivity(itent);
		sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));
		XiaoBao.chearProductApp();
		finish();
	}

	/**
	 * The loading view and web view are always toggled as a pair, so exactly one of them is
	 * visible.
	 */
	public void showData() {
		loadwiget.setVisibility(View.GONE);
		mwebview.setVisibility(View.VISIBLE);
	}

	public void hideData() {
		loadwiget.setVisibility(View.VISIBLE);
		mwebview.setVisibility(View.GONE);
	}

	/**
	 * Takes the text from "partner" up to, but not including, "&sign_type", encrypts it and loads
	 * alipay_notify_url followed by that value. Example: "a=1&partner=X&seller=Y&sign_type=RSA"
	 * yields "partner=X&seller=Y". Back stays disabled until that page finishes loading, and a
	 * blank result does nothing.
	 */
	@Override
	public void onPaySuccess(String paramString) {
		if (!CommonTools.isNullOrBlank(paramString)) {
			int indexSt = paramString.indexOf("partner");
			int indexEd = paramString.indexOf("&sign_type");
			String code = paramString.substring(indexSt, indexEd);
			code = DESEncryptUtils.encrypt(code);
			goToUrl = Constants.alipay_notify_url + code;
			isCanBack = false;
			isSuccess = true;
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					showLoading(R.string.dualing);
					loadwiget.setTxt(R.string.dualing);
					hideData();
					mwebview.loadUrl(goToUrl);
				}
			});
		}
	}

	@Override
	public void onPayFail(String paramString) {
		showTipInfo(paramString);
	}

	/**
	 * Every exit path except setItemClick ends here: it broadcasts the order action and calls
	 * XiaoBao.chearProductApp before finishing.
	 */
	public void back() {
		sendBroadcast(new Intent("com.velsafen.xiaobai.main.order"));
		XiaoBao.chearProductApp();
		finish();
	}

}
