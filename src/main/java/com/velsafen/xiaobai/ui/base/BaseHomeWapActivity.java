/*
 * Hosts a WebView-based page and turns special marker URLs into jumps to native screens. onCreate
 * builds the WebView, its clients and the loading overlay, and reads the page address and title
 * from the launching Intent. load() handles that first address, and the WebViewClient's
 * shouldOverrideUrlLoading handles every later link; both check the same ordered list of marker
 * substrings. Showing content and showing the loading view are mutually exclusive: load() calls
 * hideData() before a page loads and onPageFinished() calls showData() when it ends. Payment links
 * pass the extracted order id to goWXpay/goAlipay, which subclasses may override.
 */
package com.velsafen.xiaobai.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.pay.AlipayUtil;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.ui.AboutUsActivity;
import com.velsafen.xiaobai.ui.AddContactsActivity;
import com.velsafen.xiaobai.ui.ChatActivity;
import com.velsafen.xiaobai.ui.ChouMoneyActivity;
import com.velsafen.xiaobai.ui.CommissionActivity;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.FindPwdOneActivity;
import com.velsafen.xiaobai.ui.GroupInsuranceActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LoginActivity;
import com.velsafen.xiaobai.ui.LotteryIntroductoryPageWapActivity;
import com.velsafen.xiaobai.ui.LotteyChangeActivity;
import com.velsafen.xiaobai.ui.MsgActivity;
import com.velsafen.xiaobai.ui.OrderManagementWapActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.RegisterActivity;
import com.velsafen.xiaobai.ui.TiYongListActivity;
import com.velsafen.xiaobai.ui.UserInfoActivity;
import com.velsafen.xiaobai.view.LoadingView;

import java.io.File;

/**
 * webAPP界面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseHomeWapActivity extends BaseActivity {

	/**
	 * Title passed in the "title" extra; set as the screen title only when it is not blank.
	 */
	protected String subject;
	protected String body;
	private double sumMoney;
	/**
	 * Address from the "url" extra. load() reads it without a null check, so it must be set, which
	 * onCreate does.
	 */
	public String url;
	/**
	 * Overlay shown while a page loads; its text is updated with the load percentage by the
	 * WebChromeClient.
	 */
	private LoadingView loadwiget;
	/**
	 * Set back to true whenever a page finishes loading.
	 */
	private boolean isCanBack = true;
	/**
	 * Public so subclasses can load pages or run scripts in the same view.
	 */
	public WebView mwebview;
	private String goToUrl;
	private AlipayUtil alipay;
	/**
	 * Created in onCreate with this activity as its context.
	 */
	private DBHelperUtil db;

	/**
	 * Sets up the page before anything is loaded. No page is loaded here: the address is only
	 * stored in url, and load() must be called afterwards to show it. setPluginState is
	 * deprecated, hence the warning suppression.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, or the findViewById calls below return null.
		setContentView(R.layout.pay_wap);
		// Starts ProctedService each time this activity is created; if it is already running,
		// startService only delivers the Intent again.
		Intent mIntent = new Intent(this, ProctedService.class);
		startService(mIntent);
		setReturnButton();

		db = new DBHelperUtil(this);

		loadwiget = (LoadingView) findViewById(R.id.loadcontro);

		mwebview = (WebView) findViewById(R.id.pay_wap_view);
		// 获取传递过来的参数
		url = this.getIntent().getStringExtra("url");
		this.subject = this.getIntent().getStringExtra("title");
		if (!CommonTools.isNullOrBlank(this.subject)) {
			setTitle(this.subject);
		}

		// Settings are fetched now but changed only after both clients are attached.
		WebSettings webSettings = mwebview.getSettings();

		WebViewClient client = new WebViewClient() {
			// Called when a page ends, whether it is a normal page or the local error page.
			// showData() swaps the overlay out for the WebView, so hideData() in load() stays in
			// effect only until the first page finishes.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isCanBack = true;
				showData();
				hideLoadin();
			}

			// Every link the page follows comes through here, and each branch returns true, so the
			// WebView never navigates by itself. Branch order matters because matching is by
			// substring: payment URLs are checked first, then ".pdf", then the "goto_" markers,
			// and anything else is loaded into this same view by the last branch. Unlike load(), a
			// marker missing its ":" parts does nothing here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// Alipay links need both markers. For example
				// "…/alipay/aliPayAPP.do?orderId=123&isMobile=1" gives begin at "orderId=" and end
				// at "&isMobile". The substring "orderId=123" then loses its prefix, leaving
				// "123".
				if(url.indexOf("alipay/aliPayAPP.do?orderId=")>-1&&url.indexOf("&isMobile")>-1){
					LogUtil.Log(url);
					int begin=url.indexOf("orderId=");
					int end=url.indexOf("&isMobile");
					String ordIdString=url.substring(begin,end).replace("orderId=", "");
					LogUtil.Log(ordIdString);
					// A link such as "orderId=&isMobile" gives an empty id, and then no payment
					// call is made.
					if(!CommonTools.isNullOrBlank(ordIdString)){
						LogUtil.Log("go alipay");
						goAlipay(ordIdString);
					}
				}else  if (url != null&&url.indexOf("/xbbx/weixinOAuthRedirect.do?scope=base&state=pay")>-1&&url.indexOf("orderId=")>-1&&url.indexOf("&showwxpaytitle")>-1) {
					// WeChat links need the OAuth redirect path plus "orderId=" and
					// "&showwxpaytitle". The id is the text between them, taken the same way as in
					// the Alipay branch, so "orderId=88&showwxpaytitle=1" gives "88".
					LogUtil.Log(url);
					int begin=url.indexOf("orderId=");
					int end=url.indexOf("&showwxpaytitle");
					String ordIdString=url.substring(begin,end).replace("orderId=", "");
					LogUtil.Log(ordIdString);
					if(!CommonTools.isNullOrBlank(ordIdString)){
						LogUtil.Log("go wxpay");
						goWXpay(ordIdString);
					}
				} else if (url.indexOf(".pdf") > -1) {
					// Any URL containing ".pdf" is handed to another app instead of being shown in
					// the WebView.
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri contentUrl = Uri.parse(url);
						intent.setData(contentUrl);
						intent.setDataAndType(contentUrl, "application/pdf");
						// Asks for the stock browser by explicit component. If that activity does
						// not exist, startActivity throws and the catch below tries a generic
						// viewer.
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						startActivity(intent);
					} catch (Exception e) {
						// Falls back to any app that can handle ACTION_VIEW for this URL.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e1) {
							// Shown only when neither Intent could be started; the WebView stays
							// on its current page.
							Toast.makeText(BaseHomeWapActivity.this, "无法打开该文件", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (url.indexOf("goto_userInfo") > -1) {
					// The login state is read from the global Constants.user, as in every later
					// branch. This activity is always finished afterwards, whichever screen opens.
					if (Constants.user != null) {// 已经登陆跳转到个人信息
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								UserInfoActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
					}
					BaseHomeWapActivity.this.finish();
				} else if (url.indexOf("goto_register") > -1) {// 注册
					if (Constants.user != null) {// 已经登陆跳转到个人信息
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								UserInfoActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
					} else {// 未登录跳转到注册页
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								RegisterActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
					}
					BaseHomeWapActivity.this.finish();
				} else if (url.indexOf("goto_product_detail") > -1) {// 产品详情
					// The id is the text after the first colon. For example
					// "goto_product_detail:42" splits into ["goto_product_detail", "42"], and the
					// request becomes webLink +
					// "/proinfo/detail.do?isApp=1&productId=42&userId=<id>".
					String[] urlsStrings = url.split(":");
					if (Constants.user != null) {
						// Without a ":" part nothing happens and the page stays. A logged-out user
						// is sent to registration, not login.
						if (urlsStrings.length >= 2) {
							StringBuffer reqUrl = new StringBuffer();
							reqUrl.append(Constants.webLink)
									.append("/proinfo/detail.do")
									.append("?isApp=1&productId=")
									.append(urlsStrings[1]);
							if (Constants.user != null) {
								reqUrl.append("&userId="
										+ Constants.user.getUserId());
							}
							Intent itent = new Intent(
									BaseHomeWapActivity.this,
									InsuranceWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							itent.putExtra("title", "产品详情");
							// Integer.valueOf on the same text, so the id must be numeric.
							itent.putExtra("id",
									Integer.valueOf(urlsStrings[1]));
							BaseHomeWapActivity.this.startActivity(itent);
							BaseHomeWapActivity.this.finish();
						}
					} else {
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								RegisterActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_product_list") > -1) {// 产品列表
					String[] urlsStrings = url.split(":");
					if (urlsStrings.length >= 2) {
						String typeIdString = urlsStrings[1];
						// The list type comes from the part after the colon and is parsed as an
						// int.
						int type = Integer.parseInt(typeIdString);
						// Types 1 and 2 send only "type". Type 3 sends type=3 and typeId=3, type 4
						// sends type=4 with typeId=1, and any other number N sends type=N and
						// typeId=N, e.g. "goto_product_list:7" gives 7 and 7.
						if (type == 1) {
							Intent intent = new Intent(
									BaseHomeWapActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 1);
							BaseHomeWapActivity.this.startActivity(intent);
							BaseHomeWapActivity.this.finish();
						} else if (type == 2) {
							Intent intent = new Intent(
									BaseHomeWapActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 2);
							BaseHomeWapActivity.this.startActivity(intent);
							BaseHomeWapActivity.this.finish();
						} else if (type == 3) {
							Intent intent = new Intent(
									BaseHomeWapActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("typeId", 3);
							BaseHomeWapActivity.this.startActivity(intent);
							BaseHomeWapActivity.this.finish();
						}else if (type == 4) {
							Intent intent = new Intent(
									BaseHomeWapActivity.this,
									ProductListActivity.class);
							intent.putExtra("typeId", 1);
							intent.putExtra("type", 4);
							BaseHomeWapActivity.this.startActivity(intent);
							BaseHomeWapActivity.this.finish();
						} else {
							Intent intent = new Intent(
									BaseHomeWapActivity.this,
									ProductListActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("typeId", type);
							BaseHomeWapActivity.this.startActivity(intent);
							BaseHomeWapActivity.this.finish();
						}
					}
				} else if (url.indexOf("goto_group_insurance") > -1) {// 团险
					// Opens group insurance without any login check.
					Intent intent = new Intent(BaseHomeWapActivity.this,
							GroupInsuranceActivity.class);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				} else if (url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {// 抽奖
					// The branch condition above excludes "goto_lottery_detail", because that text
					// also contains "goto_lottery" and would otherwise be caught here before its
					// own branch further down.
					if (Constants.user != null) {// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LotteyChangeActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_password") > -1) {// 找回密码
					// Password recovery needs no login.
					Intent intent = new Intent(BaseHomeWapActivity.this,
							FindPwdOneActivity.class);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				} else if (url.indexOf("goto_inviting") > -1) {// 邀约客户
					if (Constants.user != null) {// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								InvitingClientsActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_tuguangList") > -1) {// 推广列表
					if (Constants.user != null) {// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								TiYongListActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_custom_list") > -1) {// 我的客户
					if (Constants.user != null) {// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								ContactsListActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_add_custom") > -1) {// 添加客户
					if (Constants.user != null) {// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								AddContactsActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_lottery_detail") > -1) {// 抽奖进入详情
					if (Constants.user != null) {
						// 已经登陆
						String[] urlsStrings = url.split(":");
						// Needs two extra parts, as in "goto_lottery_detail:5:Spring". Here
						// urlsStrings[1] = "5" becomes the int id and urlsStrings[2] = "Spring"
						// becomes the name.
						if (urlsStrings.length >= 3) {
							Intent lotIntent = new Intent(
									BaseHomeWapActivity.this,
									ChouMoneyActivity.class);
							lotIntent.putExtra("name", urlsStrings[2]);
							lotIntent.putExtra("id",
									Integer.parseInt(urlsStrings[1]));
							BaseHomeWapActivity.this.startActivity(lotIntent);
							BaseHomeWapActivity.this.finish();
						}
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_order_list") > -1) {// 订单列表
					// For order lists only a broadcast is sent; the activity is not finished and
					// the WebView keeps its page.
					if (Constants.user != null) {
						// 已经登陆
						Intent successIntent = new Intent(
								"com.velsafen.xiaobai.main.success.order");
						// Implicit broadcast with this action string and no extras; whatever
						// receives it decides what to show.
						BaseHomeWapActivity.this.sendBroadcast(successIntent);
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_order_detail") > -1) {//订单详情
					if (Constants.user != null) {// 已经登陆
						String[] urlsStrings = url.split(":");
						if (urlsStrings.length >= 2) {
							// For example "goto_order_detail:9" becomes webLink +
							// "/proinfo/findOrder.do?oid=9&isApp=true&ao=true", opened in
							// OrderManagementWapActivity.
							StringBuffer reqUrl = new StringBuffer();
							reqUrl.append(Constants.webLink)
									.append("/proinfo/findOrder.do")
									.append("?oid=")
									.append(urlsStrings[1])
									.append("&isApp=true&ao=true");
							Intent itent = new Intent(
									BaseHomeWapActivity.this,
									OrderManagementWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							BaseHomeWapActivity.this.startActivity(itent);
							BaseHomeWapActivity.this.finish();
						}
					} else {// 未登录跳转到登陆页
						Intent intent = new Intent(
								BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_money") > -1) {// 佣金
					if (Constants.user != null) {
						// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								CommissionActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_msg") > -1) {// 公告
					if (Constants.user != null) {
						// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								MsgActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_linkus") > -1) {// 联系我们
					// Contact, about-us, notices and commission all need login; logged-out users
					// go to LoginActivity and this screen closes.
					if (Constants.user != null) {
						// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								ChatActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_aboutus") > -1) {// 关于我们
					if (Constants.user != null) {
						// 已经登陆
						Intent intent = new Intent(BaseHomeWapActivity.this,
								AboutUsActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				} else if (url.indexOf("goto_tiyan") > -1) {// 体验
					if (Constants.user != null) {
						// 已经登陆
						Intent itent = new Intent(BaseHomeWapActivity.this,
								LotteryIntroductoryPageWapActivity.class);
						// Built from Constants.appUrl and Constants.userId, not from webLink and
						// user.getUserId() as in the product detail branch.
						itent.putExtra("url", Constants.appUrl
								+ "/app/lottey/returnExperiencePage.do"
								+ "?userId=" + Constants.userId);
						BaseHomeWapActivity.this.startActivity(itent);
						BaseHomeWapActivity.this.finish();
					} else {
						// 未登录跳转到登陆页
						Intent intent = new Intent(BaseHomeWapActivity.this,
								LoginActivity.class);
						BaseHomeWapActivity.this.startActivity(intent);
						BaseHomeWapActivity.this.finish();
					}
				}  else {
					// Plain links are loaded in this same WebView, keeping navigation inside the
					// app.
					view.loadUrl(url);
				}
				// True tells the WebView that the URL was handled here, including by the loadUrl
				// call above.
				return true;
			}

			// Any load error swaps the view to the bundled asset error page. When that page
			// finishes, onPageFinished shows the content as usual.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.Log(failingUrl);
				mwebview.loadUrl("file:///android_asset/error/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		};

		mwebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Puts the percentage in front of the suffix, e.g. 45 gives "45%加载中...".
				if (newProgress == 100) {
					loadwiget.setTxt("100%加载中...");
				} else {
					loadwiget.setTxt(newProgress + "%加载中...");
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		mwebview.setWebViewClient(client);
		// JavaScript is switched on after the clients are attached, and before any page is loaded
		// by load().
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mwebview.requestFocus();
		// The close button finishes the activity directly, skipping back().
		findViewById(R.id.bclose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 微信支付
	 */
	protected void goWXpay(String orderId) {
	}
	/**
	 * 支付宝支付
	 */
	protected void goAlipay(String orderId) {
	}


	/**
	 * Handles the starting address from the Intent and must run after onCreate has set url and
	 * mwebview. It checks the same markers in the same order as shouldOverrideUrlLoading, starting
	 * native screens and finishing this one. The differences are that marker URLs without their
	 * ":" parts fall back to loading the raw URL, and "goto_order_list" both broadcasts and loads.
	 * Payment and ".pdf" URLs are not treated specially here; they reach the final branch and load
	 * in the WebView.
	 */
	public void load() {

		// Shows the WebView first. Any branch that loads a page calls hideData() right after, so
		// the overlay is what the user sees until onPageFinished.
		showData();

		// Logged in leads to the profile, otherwise to login. This activity finishes either way.
		if (url.indexOf("goto_userInfo") > -1) {
			if (Constants.user != null) {// 已经登陆跳转到个人信息
				Intent intent = new Intent(BaseHomeWapActivity.this,
						UserInfoActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
			}
			BaseHomeWapActivity.this.finish();
		} else if (url.indexOf("goto_register") > -1) {// 注册
			if (Constants.user != null) {// 已经登陆跳转到个人信息
				Intent intent = new Intent(BaseHomeWapActivity.this,
						UserInfoActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
			} else {// 未登录跳转到注册页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						RegisterActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
			}
			BaseHomeWapActivity.this.finish();
		} else if (url.indexOf("goto_product_detail") > -1) {// 产品详情
			String[] urlsStrings = url.split(":");
			if (Constants.user != null) {
				if (urlsStrings.length >= 2) {
					StringBuffer reqUrl = new StringBuffer();
					reqUrl.append(Constants.webLink)
							.append("/proinfo/detail.do")
							.append("?isApp=1&productId=")
							.append(urlsStrings[1]);
					if (Constants.user != null) {
						reqUrl.append("&userId=" + Constants.user.getUserId());
					}
					Intent itent = new Intent(BaseHomeWapActivity.this,
							InsuranceWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					itent.putExtra("title", "产品详情");
					itent.putExtra("id", Integer.valueOf(urlsStrings[1]));
					BaseHomeWapActivity.this.startActivity(itent);
					BaseHomeWapActivity.this.finish();
				} else {
					// With no id after a colon, the marker URL itself is loaded in the WebView.
					mwebview.loadUrl(url);
					hideData();
				}

			} else {
				Intent intent = new Intent(BaseHomeWapActivity.this,
						RegisterActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_product_list") > -1) {// 产品列表
			String[] urlsStrings = url.split(":");
			if (urlsStrings.length >= 2) {
				String typeIdString = urlsStrings[1];
				int type = Integer.parseInt(typeIdString);
				if (type == 1) {
					Intent intent = new Intent(BaseHomeWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 1);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				} else if (type == 2) {
					Intent intent = new Intent(BaseHomeWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 2);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				} else if (type == 3) {
					Intent intent = new Intent(BaseHomeWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("typeId", 3);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				}  else if (type == 4) {
					Intent intent = new Intent(
							BaseHomeWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				} else {
					Intent intent = new Intent(BaseHomeWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("typeId", type);
					BaseHomeWapActivity.this.startActivity(intent);
					BaseHomeWapActivity.this.finish();
				}
			} else {
				// Same fallback when the list type is missing.
				mwebview.loadUrl(url);
				hideData();
			}
		} else if (url.indexOf("goto_group_insurance") > -1) {// 团险
			Intent intent = new Intent(BaseHomeWapActivity.this,
					GroupInsuranceActivity.class);
			BaseHomeWapActivity.this.startActivity(intent);
			BaseHomeWapActivity.this.finish();
		} else if (url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {// 抽奖
			if (Constants.user != null) {// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LotteyChangeActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_password") > -1) {// 找回密码
			Intent intent = new Intent(BaseHomeWapActivity.this,
					FindPwdOneActivity.class);
			BaseHomeWapActivity.this.startActivity(intent);
			BaseHomeWapActivity.this.finish();
		} else if (url.indexOf("goto_inviting") > -1) {// 邀约客户
			if (Constants.user != null) {// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						InvitingClientsActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_tuguangList") > -1) {// 推广列表
			if (Constants.user != null) {// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						TiYongListActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_custom_list") > -1) {// 我的客户
			if (Constants.user != null) {// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						ContactsListActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_add_custom") > -1) {// 添加客户
			if (Constants.user != null) {// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						AddContactsActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_lottery_detail") > -1) {// 抽奖进入详情
			if (Constants.user != null) {
				// 已经登陆
				String[] urlsStrings = url.split(":");
				if (urlsStrings.length >= 3) {
					Intent lotIntent = new Intent(BaseHomeWapActivity.this,
							ChouMoneyActivity.class);
					lotIntent.putExtra("name", urlsStrings[2]);
					lotIntent.putExtra("id", Integer.parseInt(urlsStrings[1]));
					BaseHomeWapActivity.this.startActivity(lotIntent);
					BaseHomeWapActivity.this.finish();
				} else {
					mwebview.loadUrl(url);
					hideData();
				}
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_order_list") > -1) {// 订单列表
			if (Constants.user != null) {
				// 已经登陆
				Intent successIntent = new Intent(
						"com.velsafen.xiaobai.main.success.order");
				BaseHomeWapActivity.this.sendBroadcast(successIntent);
				// Unlike the in-page branch, the URL is also loaded here, so the screen keeps
				// showing a page after the broadcast.
				mwebview.loadUrl(url);
				hideData();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_order_detail") > -1) {//订单详情
			if (Constants.user != null) {// 已经登陆
				String[] urlsStrings = url.split(":");
				if (urlsStrings.length >= 2) {
					StringBuffer reqUrl = new StringBuffer();
					reqUrl.append(Constants.webLink)
							.append("/proinfo/findOrder.do")
							.append("?oid=").append(urlsStrings[1])
							.append("&isApp=true&ao=true");
					Intent itent = new Intent(BaseHomeWapActivity.this,
							OrderManagementWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					BaseHomeWapActivity.this.startActivity(itent);
					BaseHomeWapActivity.this.finish();
				} else {
					mwebview.loadUrl(url);
					hideData();
				}
			} else {// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_money") > -1) {// 佣金
			if (Constants.user != null) {
				// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						CommissionActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_msg") > -1) {// 公告
			if (Constants.user != null) {
				// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						MsgActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_linkus") > -1) {// 联系我们
			if (Constants.user != null) {
				// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						ChatActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_aboutus") > -1) {// 关于我们
			if (Constants.user != null) {
				// 已经登陆
				Intent intent = new Intent(BaseHomeWapActivity.this,
						AboutUsActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}
		} else if (url.indexOf("goto_tiyan") > -1) {// 体验
			if (Constants.user != null) {
				// 已经登陆
				Intent itent = new Intent(BaseHomeWapActivity.this,
						LotteryIntroductoryPageWapActivity.class);
				itent.putExtra("url", Constants.appUrl
						+ "/app/lottey/returnExperiencePage.do" + "?userId="
						+ Constants.userId);
				BaseHomeWapActivity.this.startActivity(itent);
				BaseHomeWapActivity.this.finish();
			} else {
				// 未登录跳转到登陆页
				Intent intent = new Intent(BaseHomeWapActivity.this,
						LoginActivity.class);
				BaseHomeWapActivity.this.startActivity(intent);
				BaseHomeWapActivity.this.finish();
			}

		}else {
			// Ordinary addresses load here. hideData() keeps the overlay up until the page
			// finishes.
			mwebview.loadUrl(url);
			hideData();
		}
	}

	/**
	 * Walks dir depth-first and returns how many entries were deleted. Subfolders are cleared
	 * first, so an emptied folder can then be deleted itself. A file is deleted when its
	 * lastModified millisecond timestamp is lower than numDays. A null or non-directory argument
	 * returns 0.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// Any exception in the loop ends the walk, and the count made so far is still
				// returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// Directories are checked against the same limit after their recursion, so one
					// that still holds files fails delete() and is not counted.
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return deletedFiles;
	}

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key never goes to super: back() runs and false is returned. Other keys keep
		// their default handling.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Goes to back(), which closes the screen rather than stepping back through WebView
			// history.
			back();
		} else {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Shows the WebView and hides the loading overlay; hideData() does the reverse.
	 */
	public void showData() {
		mwebview.setVisibility(View.VISIBLE);
		loadwiget.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading overlay in place of the WebView while a page loads.
	 */
	public void hideData() {
		loadwiget.setVisibility(View.VISIBLE);
		mwebview.setVisibility(View.GONE);
	}

	/**
	 * 返回
	 */
	public void back() {
		// Finishes the activity; subclasses may override this to change what the back key does.
		finish();
	}
}
