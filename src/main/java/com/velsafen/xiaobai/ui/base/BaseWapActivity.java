/*
 * Hosts a full-screen WebView that shows a server page and turns certain links into native
 * screens. onCreate wires the layout, the web and chrome clients and the close button, but loads
 * nothing. load() then checks the starting url for a product list path or a goto_ keyword and
 * either opens the matching activity (usually finishing this one) or calls loadPage() to show the
 * page. Every link the page later follows goes through dualUrl, which applies the same keyword
 * table plus payment and PDF handling, and loads anything else itself. The page size in dp is
 * pushed to the page's setWandH script once on the first sized draw and again on each complete
 * load.
 */
package com.velsafen.xiaobai.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.LoadingView;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class BaseWapActivity extends BaseActivity {

	/**
	 * Loading panel. showData hides it in favour of the web view and hideData does the reverse,
	 * and the chrome client writes the load percentage into it.
	 */
	private LoadingView loadwiget;
	public WebView mwebview;
	/**
	 * Starting address of the page, read from the intent's "url" extra in onCreate. It is the only
	 * url that load() and loadPage() use; link clicks pass their own url to dualUrl and leave this
	 * field unchanged.
	 */
	public String url;

	/**
	 * Set once the web view has a non-zero size and setWandH has been sent from loadPage's
	 * pre-draw listener. It is never reset, so that listener sends the size only once per activity
	 * instance.
	 */
	private boolean hasMeasured = false;

	private boolean isCanBack = true;

	private DBHelperUtil db;

	private String goToUrl;

	/**
	 * Title from the intent's "title" extra. It is shown at startup only if not blank, and the
	 * page's own title replaces it once received.
	 */
	protected String subject;
	protected String body;
	private double sumMoney;
	private AlipayUtil alipay;
	/**
	 * Web view size in dp, rounded by px2dip and filled when the size is sent to the page script.
	 * Both stay 0 until then.
	 */
	protected int viewWidth = 0;
	protected int viewHeight = 0;

	/**
	 * Sets up the screen but does not load a page. load() must be called afterwards, since it
	 * reads the url and web view assigned here.
	 */
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// At this point url still holds whatever was assigned before onCreate ran, so setTop is
		// called unless that earlier value contains the information column path. The intent's url
		// is read only further down.
		if (url == null
				|| (url != null && url
						.indexOf("/proinfo/informationColumn.do") == -1)) {
			setTop();
		}

		setContentView(R.layout.pay_wap);
		// 判断免登录
		XiaoBao.login(this);

		startService(new Intent(this, ProctedService.class));

		db = new DBHelperUtil(this);

		loadwiget = (LoadingView) findViewById(R.id.loadcontro);
		mwebview = (WebView) findViewById(R.id.pay_wap_view);

		// load() requires this to be non-null, since it calls url.indexOf directly.
		url = getIntent().getStringExtra("url");

		// Same check as above, now applied to the intent's url: pages under the information column
		// path get no return button.
		if (url == null
				|| (url != null && url
						.indexOf("/proinfo/informationColumn.do") == -1)) {
			setReturnButton();
		}

		// 切换不同的界面显示效果文字
		subject = getIntent().getStringExtra("title");

		// A null or blank title leaves the default title in place.
		if (!CommonTools.isNullOrBlank(subject)) {

			setTitle(subject);
		}

		WebSettings webSettings = mwebview.getSettings();

		WebViewClient client = new WebViewClient() {

			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Each finished load re-enables back, swaps the loading panel out for the web view
				// and calls hideLoadin.
				isCanBack = true;
				showData();
				hideLoadin();

			}


			// Always returns true, so the web view never follows a link on its own. dualUrl either
			// opens a native screen, hands the link to another app or a payment hook, or loads it
			// explicitly with view.loadUrl; its own return value is ignored.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				dualUrl(view, url);
				return true;

			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.Log(failingUrl);
				// Any load error replaces the content with the bundled error page from assets; the
				// failing address is only logged.
				mwebview.loadUrl("file:///android_asset/error/error.html");

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		};

		mwebview.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 percent the page size is pushed to the script on every complete load,
				// unlike the one-shot push in loadPage. Other values show the current percent on
				// the loading panel, so 40 becomes "40%加载中...".
				if (newProgress == 100) {
					loadwiget.setTxt("100%加载中...");
					initWebWH();
				} else {
					loadwiget.setTxt(newProgress + "%加载中...");
				}

				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				// The page's title replaces the title from the intent each time one arrives.
				setTitle(title);
			}

		});

		mwebview.setWebViewClient(client);

		// JavaScript must be on for the javascript: urls that call setWandH to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		mwebview.requestFocus();

		// The close button ends the activity regardless of web history.
		findViewById(R.id.bclose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Payment hook with an empty body. dualUrl calls it with the order id parsed from an Alipay
	 * link, so nothing happens unless a subclass overrides it.
	 */
	protected void goAlipay(final String orderId) {
		
	};

	/**
	 * Same as goAlipay, for order ids parsed from the WeChat pay redirect link.
	 */
	protected void goWXpay(final String orderId) {
		
	}

	/**
	 * Decides what to do with the starting url before anything is shown. A /list/<number>.html
	 * address opens the product detail screen and returns while this activity stays open.
	 * Otherwise the first goto_ keyword found picks a native screen, and most branches then finish
	 * this activity. Keywords that need a user send guests to the login screen, or to register for
	 * product detail, when Constants.user is null. Anything unmatched, and any keyword missing its
	 * colon-separated fields, falls through to loadPage.
	 */
	public void load() {

		// Example: ".../list/123.html" gives begin at "/list/" and end at ".html". The substring
		// "/list/123" minus "/list/" leaves "123", which passes isInteger. A non-numeric id such
		// as "abc" falls through to the keyword checks.
		int begin = url.indexOf("/list/");
		int end = url.indexOf(".html");

		if (begin > -1 && end > -1) {
			String id = "";
			id = url.substring(begin, end).replace("/list/", "");

			if (CommonTools.isInteger(id)) {
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?isApp=1&productId=" + id);
				// userId is appended only for a logged-in user, so guests get a detail url without
				// it.
				if (Constants.user != null)
					reqUrl.append("&userId=" + Constants.user.getUserId());

				Intent itent = new Intent(this, InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				// The id goes in as a String here, while the goto_product_detail branch puts an
				// Integer under the same key.
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				startActivity(itent);
				return;
			}
		}

		// Shows the web view before branching; loadPage hides it again behind the loading panel
		// until the page finishes.
		showData();

		// Checks use indexOf, so a keyword matches anywhere in the url and the first matching
		// branch wins; the order of branches therefore matters.
		if (url.indexOf("goto_userInfo") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						UserInfoActivity.class);
				startActivity(intent);

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			finish();

		} else if (url.indexOf("goto_register") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						UserInfoActivity.class);
				startActivity(intent);

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}

			finish();

		} else if (url.indexOf("goto_product_detail") > -1) {

			// Fields are split on every colon: "goto_product_detail:42" gives
			// ["goto_product_detail", "42"]. Field 1 must be a decimal integer, because
			// Integer.valueOf parses it.
			String[] urlsStrings = url.split(":");

			if (Constants.user != null) {

				if (urlsStrings.length >= 2) {

					StringBuffer reqUrl = new StringBuffer(Constants.webLink
							+ "/proinfo/detail.do?isApp=1&productId="
							+ urlsStrings[1]);

					if (Constants.user != null)
						reqUrl.append("&userId=" + Constants.user.getUserId());

					Intent itent = new Intent(this, InsuranceWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					itent.putExtra("title", "产品详情");
					itent.putExtra("id", Integer.valueOf(urlsStrings[1]));
					startActivity(itent);

					finish();
				} else {
					loadPage();
				}

			} else {

				// Guests are sent to registration rather than login for this keyword.
				Intent intent = new Intent(BaseWapActivity.this,
						RegisterActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url.indexOf("goto_product_list") > -1) {

			// Field 1 picks the list, and Integer.parseInt throws on a non-numeric value. Types 1
			// and 2 pass only "type"; 3 passes type 3 and typeId 3; 4 passes typeId 1 with type 4.
			// Any other number n passes n for both, so "goto_product_list:7" sends type 7 and
			// typeId 7.
			String[] urlsStrings = url.split(":");

			if (urlsStrings.length >= 2) {

				String typeIdString = urlsStrings[1];
				int type = Integer.parseInt(typeIdString);
				if (type == 1) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);

					finish();

				} else if (type == 2) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);

					finish();
				} else if (type == 3) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("typeId", 3);
					startActivity(intent);

					finish();

				} else if (type == 4) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					startActivity(intent);

					finish();

				} else {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("typeId", type);
					startActivity(intent);

					finish();
				}

			} else {
				loadPage();
			}

		} else if (url.indexOf("goto_group_insurance") > -1) {

			Intent intent = new Intent(BaseWapActivity.this,
					GroupInsuranceActivity.class);
			startActivity(intent);

			finish();

		} else if (url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {

			// The goto_lottery check excludes goto_lottery_detail, since that keyword also
			// contains goto_lottery and would otherwise be caught here.
			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						LotteyChangeActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_password") > -1) {

			// Password recovery opens without a login check.
			Intent intent = new Intent(BaseWapActivity.this,
					FindPwdOneActivity.class);
			startActivity(intent);

			finish();

		} else if (url.indexOf("goto_inviting") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						InvitingClientsActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_tuguangList") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						TiYongListActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url.indexOf("goto_custom_list") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						ContactsListActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url.indexOf("goto_add_custom") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						AddContactsActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_lottery_detail") > -1) {

			if (Constants.user != null) {
				
				// Expects two fields after the keyword: "goto_lottery_detail:5:Name" sends id 5,
				// parsed with Integer.parseInt, and name "Name". Fewer fields fall back to loading
				// the page.
				String[] urlsStrings = url.split(":");

				if (urlsStrings.length >= 3) {

					Intent lotIntent = new Intent(this, ChouMoneyActivity.class);
					lotIntent.putExtra("name", urlsStrings[2]);
					lotIntent.putExtra("id", Integer.parseInt(urlsStrings[1]));
					startActivity(lotIntent);

					finish();

				} else {
					loadPage();
				}

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_order_list") > -1) {

			if (Constants.user != null) {

				// Unlike the other branches, this one keeps the activity open: it broadcasts the
				// order success action and then loads the page itself.
				sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));

				loadPage();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_order_detail") > -1) {

			if (Constants.user != null) {

				String[] urlsStrings = url.split(":");

				if (urlsStrings.length >= 2) {

					// "goto_order_detail:77" becomes a findOrder.do url with oid=77. The field is
					// passed as a string, so a non-numeric id is not rejected here.
					StringBuffer reqUrl = new StringBuffer(Constants.webLink
							+ "/proinfo/findOrder.do?oid=" + urlsStrings[1]
							+ "&isApp=true&ao=true");

					Intent itent = new Intent(this,
							OrderManagementWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					startActivity(itent);

					finish();
				} else {
					loadPage();
				}

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_money") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						CommissionActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_msg") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						MsgActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_linkus") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						ChatActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_aboutus") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						AboutUsActivity.class);

				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url.indexOf("goto_tiyan") > -1) {

			if (Constants.user != null) {

				Intent itent = new Intent(this,
						LotteryIntroductoryPageWapActivity.class);
				// This url is built from Constants.appUrl and Constants.userId, not from webLink
				// and Constants.user as in the other branches.
				itent.putExtra(
						"url",
						Constants.appUrl
								+ "/app/lottey/returnExperiencePage.do?userId="
								+ Constants.userId);
				startActivity(itent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else {

			// No keyword matched, so the starting url is shown in this activity.
			loadPage();
		}

	}

	// Loads url into the web view and passes the measured view size to the page script once
	private void loadPage() {

		// No-cache mode plus clearCache(true) makes every start fetch the page from the network
		// rather than from earlier stored copies.
		mwebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebview.clearCache(true);
		mwebview.destroyDrawingCache();
		mwebview.getSettings().setJavaScriptEnabled(true);
		mwebview.getSettings().setDomStorageEnabled(true);
		mwebview.getSettings().setAllowFileAccess(false);
		mwebview.getSettings().setAppCacheEnabled(true);
		mwebview.loadUrl(url);
		// The loading panel covers the web view until onPageFinished calls showData.
		hideData();

		ViewTreeObserver vto = mwebview.getViewTreeObserver(); 
		// Width and height are 0 before the first layout pass. The listener therefore waits for a
		// draw where both are non-zero before converting them to dp and calling setWandH.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {

					if (mwebview.getWidth() != 0
							&& mwebview.getHeight() != 0) {

						viewWidth = px2dip(BaseWapActivity.this,
								mwebview.getWidth());
						viewHeight = px2dip(BaseWapActivity.this,
								mwebview.getHeight());
						
						
						mwebview.loadUrl("javascript:setWandH("+viewWidth +"," + viewHeight+")"); 

						hasMeasured = true;
					}
				}

				// Returning true lets every draw proceed. The listener stays registered, but it
				// does nothing once hasMeasured is set.
				return true;
			}
		});
	}

	/**
	 * Deletes files and folders under dir whose lastModified time, in milliseconds since the
	 * epoch, is below numDays, so numDays acts as a cut-off timestamp. Subfolders are cleared
	 * first, so a folder emptied by the recursion can then be deleted itself. A null or
	 * non-directory dir returns 0. Any exception, such as listFiles returning null, stops the scan
	 * quietly and the count so far is returned.
	 */
	private int clearCacheFolder(final File dir, final long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (final File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (final Exception e) {
			}
		}
		return deletedFiles;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to back() and returns false, so the event is not reported as
		// handled; other keys go to the base class.
		boolean ischange = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			ischange = super.onKeyDown(keyCode, event);
		}

		return ischange;
	}

	public void showData() {
		mwebview.setVisibility(View.VISIBLE);
		loadwiget.setVisibility(View.INVISIBLE);
	}
	
	
	

	/**
	 * Unlike loadPage's listener, this does not wait for a non-zero size, so a call before layout
	 * sends 0,0.
	 */
	public void initWebWH(){
		

		viewWidth = px2dip(BaseWapActivity.this,
				mwebview.getWidth());
		viewHeight = px2dip(BaseWapActivity.this,
				mwebview.getHeight());
		mwebview.loadUrl("javascript:setWandH(" + viewWidth + ","
				+ viewHeight + ")");
		
	}
	
 	/**
 	 * Converts pixels to dp by dividing by the display density, then rounding half up through +0.5
 	 * and truncation. For example, 1080 px at density 2.0 is 540 dp, and 1001 px at density 3.0 is
 	 * 333.67 + 0.5 = 334.17, cut to 334.
 	 */
 	public   static final int   px2dip(Context   context,   float   pxValue)   {
		final float scale = context.getResources().getDisplayMetrics().density;
		return   (int)   (pxValue   /   scale   +   0.5f);
		}	

	public void hideData() {
		loadwiget.setVisibility(View.VISIBLE);
		mwebview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Back-key handler that finishes the activity; onKeyDown calls it for every back press.
	 */
	public void back() {

		finish();

	}

	/**
	 * Handles every link the page tries to open. It first applies the /list/<id>.html check from
	 * load(), then Alipay and WeChat pay links, PDF links and the goto_ keyword table; anything
	 * else is loaded into the same web view. Unlike load(), keywords missing their fields do
	 * nothing instead of loading the page, and goto_order_list only broadcasts. The parameter url
	 * shadows the field, which keeps the starting address.
	 */
	private boolean dualUrl(WebView view, String url) {

		int begin = url.indexOf("/list/");
		int end = url.indexOf(".html");

		LogUtil.Log(url);
		LogUtil.Log("begin:" + begin + " end:" + end);

		if (begin > -1 && end > -1) {
			String id = "";
			id = url.substring(begin, end).replace("/list/", "");

			if (CommonTools.isInteger(id)) {
				StringBuffer reqUrl = new StringBuffer(Constants.webLink
						+ "/proinfo/detail.do?isApp=1&productId=" + id);
				if (Constants.user != null)
					reqUrl.append("&userId=" + Constants.user.getUserId());

				// The intent's context only supplies the package for the component; the launch
				// itself is done by this activity.
				Intent itent = new Intent(getApplicationContext(),
						InsuranceWapActivity.class);
				itent.putExtra("url", reqUrl.toString());
				itent.putExtra("title", "产品详情");
				itent.putExtra("id", id);
				itent.putExtra("ishowRightBtn", true);
				startActivity(itent);
				// Returns before the payment and keyword checks, so a product link never reaches
				// them.
				return true;
			}

		}

		if (url != null && url.indexOf("alipay/aliPayAPP.do?orderId=") > -1
				&& url.indexOf("&isMobile") > -1) {

			
			LogUtil.Log(url);

			// Example: "...alipay/aliPayAPP.do?orderId=A1&isMobile=1" takes the text from the
			// first "orderId=" up to "&isMobile", giving "orderId=A1", and strips the prefix to
			// leave "A1". A blank id skips the hook, and the link itself is never loaded.
			begin = url.indexOf("orderId=");
			end = url.indexOf("&isMobile");
			String ordIdString = "";
			ordIdString = url.substring(begin, end).replace("orderId=", "");

			LogUtil.Log(ordIdString);

			if (!CommonTools.isNullOrBlank(ordIdString)) {

				LogUtil.Log("go alipay");
				
				goAlipay(ordIdString);

			}

		} else if (url != null
				&& url.indexOf("/xbbx/weixinOAuthRedirect.do?scope=base&state=pay") > -1
				&& url.indexOf("orderId=") > -1
				&& url.indexOf("&showwxpaytitle") > -1) {

			LogUtil.Log(url);

			// Same extraction, ending at "&showwxpaytitle". The pay redirect page is not loaded;
			// only goWXpay is called.
			begin = url.indexOf("orderId=");
			end = url.indexOf("&showwxpaytitle");
			String ordIdString = "";
			ordIdString = url.substring(begin, end).replace("orderId=", "");

			LogUtil.Log(ordIdString);

			if (!CommonTools.isNullOrBlank(ordIdString)) {

				LogUtil.Log("go wxpay");
				
				goWXpay(ordIdString);

			}

		} else if (url != null && url.indexOf(".pdf") > -1) {
			// Any url containing ".pdf" is sent outside the app. It goes first to the stock
			// browser component named explicitly, and if starting that throws, for example when
			// the component is absent, to a chooser for a plain VIEW intent.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);

				intent.setData(content_url);
				// setDataAndType replaces the data set just above and adds the PDF type.
				intent.setDataAndType(content_url, "application/pdf");
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				startActivity(intent);
			} catch (Exception e) {
				startActivity(Intent.createChooser(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
			}
			return true;

		} else if (url != null && url.indexOf("goto_userInfo") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						UserInfoActivity.class);
				startActivity(intent);

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			finish();

		} else if (url != null && url.indexOf("goto_register") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						UserInfoActivity.class);
				startActivity(intent);

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}

			finish();

		} else if (url != null && url.indexOf("goto_product_detail") > -1) {

			String[] urlsStrings = url.split(":");

			if (Constants.user != null) {

				if (urlsStrings.length >= 2) {

					StringBuffer reqUrl = new StringBuffer(Constants.webLink
							+ "/proinfo/detail.do?isApp=1&productId="
							+ urlsStrings[1]);

					if (Constants.user != null)
						reqUrl.append("&userId=" + Constants.user.getUserId());

					Intent itent = new Intent(this, InsuranceWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					itent.putExtra("title", "产品详情");
					itent.putExtra("id", Integer.valueOf(urlsStrings[1]));
					startActivity(itent);

					finish();
				}

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						RegisterActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url != null && url.indexOf("goto_product_list") > -1) {

			String[] urlsStrings = url.split(":");

			if (urlsStrings.length >= 2) {

				String typeIdString = urlsStrings[1];
				int type = Integer.parseInt(typeIdString);
				if (type == 1) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);

					finish();

				} else if (type == 2) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);

					finish();
				} else if (type == 3) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("typeId", 3);
					startActivity(intent);

					finish();

				} else if (type == 4) {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("typeId", 1);
					intent.putExtra("type", 4);
					startActivity(intent);

					finish();

				} else {
					Intent intent = new Intent(BaseWapActivity.this,
							ProductListActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("typeId", type);
					startActivity(intent);

					finish();
				}

			}

		} else if (url != null && url.indexOf("goto_group_insurance") > -1) {

			Intent intent = new Intent(BaseWapActivity.this,
					GroupInsuranceActivity.class);
			startActivity(intent);

			finish();

		} else if (url != null && url.indexOf("goto_lottery") > -1 && url.indexOf("goto_lottery_detail") == -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						LotteyChangeActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_password") > -1) {

			Intent intent = new Intent(BaseWapActivity.this,
					FindPwdOneActivity.class);
			startActivity(intent);

			finish();

		} else if (url != null && url.indexOf("goto_inviting") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						InvitingClientsActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_tuguangList") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						TiYongListActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url != null && url.indexOf("goto_custom_list") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						ContactsListActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();
			}

		} else if (url != null && url.indexOf("goto_add_custom") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						AddContactsActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_lottery_detail") > -1) {

			if (Constants.user != null) {

				String[] urlsStrings = url.split(":");

				if (urlsStrings.length >= 3) {

					Intent lotIntent = new Intent(this, ChouMoneyActivity.class);
					lotIntent.putExtra("name", urlsStrings[2]);
					lotIntent.putExtra("id", Integer.parseInt(urlsStrings[1]));
					startActivity(lotIntent);

					finish();

				}

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_order_list") > -1) {

			if (Constants.user != null) {

				// For a logged-in user this only sends the broadcast; the activity stays and the
				// link is not loaded.
				sendBroadcast(new Intent("com.velsafen.xiaobai.main.success.order"));

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_order_detail") > -1) {

			if (Constants.user != null) {

				String[] urlsStrings = url.split(":");

				if (urlsStrings.length >= 2) {

					StringBuffer reqUrl = new StringBuffer(Constants.webLink
							+ "/proinfo/findOrder.do?oid=" + urlsStrings[1]
							+ "&isApp=true&ao=true");

					Intent itent = new Intent(this,
							OrderManagementWapActivity.class);
					itent.putExtra("url", reqUrl.toString());
					startActivity(itent);

					finish();
				}

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_money") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						CommissionActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_msg") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						MsgActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_linkus") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						ChatActivity.class);
				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_aboutus") > -1) {

			if (Constants.user != null) {

				Intent intent = new Intent(BaseWapActivity.this,
						AboutUsActivity.class);

				startActivity(intent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else if (url != null && url.indexOf("goto_tiyan") > -1) {

			if (Constants.user != null) {

				Intent itent = new Intent(this,
						LotteryIntroductoryPageWapActivity.class);
				itent.putExtra(
						"url",
						Constants.appUrl
								+ "/app/lottey/returnExperiencePage.do?userId="
								+ Constants.userId);
				startActivity(itent);

				finish();

			} else {

				Intent intent = new Intent(BaseWapActivity.this,
						LoginActivity.class);
				startActivity(intent);

				finish();

			}

		} else {

			// Only unmatched links reach the web view, which loads them in place; later links from
			// that page come back through this method.
			view.loadUrl(url);

		}

		// shouldOverrideUrlLoading ignores this result and returns true on its own.
		return false;

	}
}
