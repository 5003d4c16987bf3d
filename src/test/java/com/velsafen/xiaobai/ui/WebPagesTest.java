package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebView;

import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.IndexActivity;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.wap.impl.ArticleWapImpl;
import com.velsafen.xiaobai.wap.impl.AutoInsuranceWapImpl;
import com.velsafen.xiaobai.wap.impl.ConsultDatailWapImpl;
import com.velsafen.xiaobai.wap.impl.ConsultWapImpl;
import com.velsafen.xiaobai.wap.impl.HomeImpl;
import com.velsafen.xiaobai.wap.impl.IndexWapImpl;
import com.velsafen.xiaobai.wap.impl.LotteryIntroductoryPageWapImpl;
import com.velsafen.xiaobai.wap.impl.OneyuanWapImpl;
import com.velsafen.xiaobai.wap.impl.PublicWapImpl;
import com.velsafen.xiaobai.wap.impl.WapActivityImpl;
import com.velsafen.xiaobai.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The web screens. Under Robolectric a WebView records what it is asked to load and runs no page,
 * so the test plays the page: it reads the URL a screen loads and hands URLs to its WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private static final String ERROR_PAGE = "file:///android_asset/error/error.html";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Constants.userId = -1;
		Constants.user = null;
		Backend.start();
		// the login screen plays a sound
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
		// no user nor a pending login target is left to the next test
		Constants.userId = -1;
		Constants.user = null;
		Constants.lastGotoClass = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's WebView (the first one in its window). */
	static WebView web(Activity a) {
		return web(a.getWindow().getDecorView());
	}

	static WebView web(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = web(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** What the WebView was last asked to load. */
	static String page(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	/** Builds the screen the Intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent started) throws Exception {
		Class<T> c = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs a new user in through the login screen. */
	static void logIn(String mobile) throws Exception {
		Backend.register(mobile, "pass12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText("pass12");
		login.findViewById(R.id.bt_login).performClick();
		Backend.await(() -> Constants.user != null);
	}

	/** The text of the latest tip (the app's own toast view). */
	static String tip() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** The page follows a link: the screen's WebViewClient gets the URL. */
	static Intent follow(Activity screen, String url) {
		WebView w = web(screen);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
		idle();
		return next(screen);
	}

	static String screen(Intent started) {
		return started == null ? null : started.getComponent().getClassName();
	}

	/** The page's URL, the bridge the page reaches under its name, and the error page on a failed load. */
	private static void assertPage(Activity screen, String url, String bridgeName, Class<?> bridge) {
		WebView w = web(screen);
		assertEquals(url, page(w));
		if (bridge != null)
			assertEquals(bridge, shadowOf(w).getJavascriptInterface(bridgeName).getClass());
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		assertEquals(ERROR_PAGE, page(w));
	}

	@Test
	public void eachWebScreenLoadsItsPageAndALoadErrorShowsTheErrorPage() throws Exception {
		// the error page is one of the app's assets
		try (InputStream in = app.getAssets().open("error/error.html")) {
			assertTrue(in.read() > -1);
		}

		// the home and news tabs, with the Intents the launcher gives them (LauncherTest follows the tabs)
		String homeUrl = Constants.appUrl + "/app/home/homeIndex.do?now=" + System.currentTimeMillis();
		HomeWapActivity home = open(new Intent(app, HomeWapActivity.class).putExtra("url", homeUrl)
				.putExtra("title", "小白保险").putExtra("ishowRightBtn", false));
		// until the page has finished the loading view shows in its place
		assertEquals(View.GONE, home.mwebview.getVisibility());
		shadowOf(home.mwebview).getWebViewClient().onPageFinished(home.mwebview, homeUrl);
		assertEquals(View.VISIBLE, home.mwebview.getVisibility());
		assertPage(home, homeUrl, "wxb", HomeImpl.class);

		String newsUrl = Constants.webLink + "/proinfo/informationColumn.do?now=" + System.currentTimeMillis();
		ConsultWapActivity news = open(new Intent(app, ConsultWapActivity.class).putExtra("url", newsUrl)
				.putExtra("isIndex", true));
		assertEquals(newsUrl, page(news.mwebview));
		ConsultWapImpl newsBridge = (ConsultWapImpl) shadowOf(news.mwebview).getJavascriptInterface("wxb");
		// an article of the news page opens in ConsultDetailWapActivity
		newsBridge.getUrl("/proinfo/information.do?id=3");
		idle();
		assertPage(open(next(news)), Constants.webLink + "/proinfo/information.do?id=3", "wxb",
				ConsultDatailWapImpl.class);
		// outside the tab, the news page uses the article bridge
		assertPage(open(new Intent(app, ConsultWapActivity.class).putExtra("url", Constants.webLink + "/p/a.html")),
				Constants.webLink + "/p/a.html", "wxb", ArticleWapImpl.class);

		// the home page as a fragment
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexActivity()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertPage(host, Constants.appUrl + "/app/home/homeIndex.do", "wxb", IndexWapImpl.class);

		// the agreement from the register screen
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.regist_info_btn).performClick();
		assertPage(open(next(register)), Constants.webLink + "/p/regist_info.html", null, null);

		// the WeChat article from "about us"
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.about_us_content_main4).performClick();
		Intent wechat = next(about);
		assertPage(open(wechat), wechat.getStringExtra("url"), "wxb", PublicWapImpl.class);

		// the one-yuan gift page, the car insurance page, the lottery trial page
		String gift = Constants.webLink + "/w/zhuanti/wx_tk_1000000.html?from=1&flag=0";
		assertPage(open(new Intent(app, OneyuanWapActivity.class).putExtra("url", gift)), gift, "one",
				OneyuanWapImpl.class);
		String auto = Constants.webLink + "/auto/index.html";
		assertPage(open(new Intent(app, AutoInsuranceWapActivity.class).putExtra("url", auto)), auto, "wxb",
				AutoInsuranceWapImpl.class);
		String trial = Constants.appUrl + "/app/lottey/returnExperiencePage.do?userId=-1";
		assertPage(open(new Intent(app, LotteryIntroductoryPageWapActivity.class).putExtra("url", trial)), trial,
				"wxb", LotteryIntroductoryPageWapImpl.class);

		// the start-up ad: a tap opens its page in WapActivity
		String adPage = Constants.webLink + "/p/ad.html";
		final AdvertisementChartActivity ad = Robolectric.buildActivity(AdvertisementChartActivity.class,
				new Intent().putExtra("img", Constants.staticUrl + "ad/1.jpg").putExtra("url", adPage)).setup().get();
		final View image = ad.findViewById(R.id.first_img);
		Backend.await(image::isClickable);
		image.performClick();
		Backend.await(() -> shadowOf(ad).peekNextStartedActivity() != null);
		assertPage(open(next(ad)), adPage, "wxb", WapActivityImpl.class);
	}

	@Test
	public void linksOfThePageOpenTheScreensTheRouterNames() throws Exception {
		logIn("13800012001");
		int uid = Constants.user.getUserId();
		String plain = Constants.webLink + "/p/a.html";
		// the router of the wap screens, of the home tab and of AdInfoActivity
		Activity[] screens = { open(new Intent(app, WapActivity.class).putExtra("url", plain)),
				open(new Intent(app, HomeWapActivity.class).putExtra("url", plain)),
				open(new Intent(app, AdInfoActivity.class).putExtra("url", plain)) };
		Object[][] routes = { { "goto_userInfo", UserInfoActivity.class },
				{ "goto_register", UserInfoActivity.class }, { "goto_product_list:2", ProductListActivity.class },
				{ "goto_group_insurance", GroupInsuranceActivity.class }, { "goto_lottery", LotteyChangeActivity.class },
				{ "goto_password", FindPwdOneActivity.class }, { "goto_inviting", InvitingClientsActivity.class },
				{ "goto_tuguangList", TiYongListActivity.class }, { "goto_custom_list", ContactsListActivity.class },
				{ "goto_add_custom", AddContactsActivity.class }, { "goto_money", CommissionActivity.class },
				{ "goto_msg", MsgActivity.class }, { "goto_linkus", ChatActivity.class },
				{ "goto_aboutus", AboutUsActivity.class }, { "goto_lottery_detail:4:gift", ChouMoneyActivity.class },
				{ "goto_product_detail:1001", InsuranceWapActivity.class },
				{ "goto_order_detail:77", OrderManagementWapActivity.class },
				{ "goto_tiyan", LotteryIntroductoryPageWapActivity.class } };
		for (Activity screen : screens)
			for (Object[] route : routes)
				assertEquals((String) route[0], ((Class<?>) route[1]).getName(), screen(follow(screen, (String) route[0])));

		// what the wap router hands on
		Activity wap = screens[0];
		assertEquals(2, follow(wap, "goto_product_list:2").getIntExtra("type", 0));
		Intent lottery = follow(wap, "goto_lottery_detail:4:gift");
		assertEquals(4, lottery.getIntExtra("id", 0));
		assertEquals("gift", lottery.getStringExtra("name"));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001&userId=" + uid,
				follow(wap, "goto_product_detail:1001").getStringExtra("url"));
		assertEquals(Constants.webLink + "/proinfo/findOrder.do?oid=77&isApp=true&ao=true",
				follow(wap, "goto_order_detail:77").getStringExtra("url"));
		assertEquals(Constants.appUrl + "/app/lottey/returnExperiencePage.do?userId=" + uid,
				follow(wap, "goto_tiyan").getStringExtra("url"));
		// a product link opens the product page
		Intent product = follow(wap, Constants.webLink + "/p/" + uid + "/list/1001.html");
		assertEquals(InsuranceWapActivity.class.getName(), screen(product));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001&userId=" + uid,
				product.getStringExtra("url"));
		// any other link loads in the same view
		assertEquals(null, follow(wap, Constants.webLink + "/p/b.html"));
		assertEquals(Constants.webLink + "/p/b.html", page(web(wap)));
		// the order list: the order screens are told to refresh, and the page stays
		assertEquals(null, follow(wap, "goto_order_list"));
		assertEquals(Constants.webLink + "/p/b.html", page(web(wap)));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.main.success.order", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void linksNeedingAUserAskForLoginAndPayAndPdfLinksLeaveThePage() throws Exception {
		String plain = Constants.webLink + "/p/a.html";
		WapActivity wap = open(new Intent(app, WapActivity.class).putExtra("url", plain));
		// no user: his screens ask for the login first, the product page for registering
		for (String token : new String[] { "goto_userInfo", "goto_lottery", "goto_inviting", "goto_tuguangList",
				"goto_custom_list", "goto_add_custom", "goto_lottery_detail:4:gift", "goto_order_list",
				"goto_order_detail:77", "goto_money", "goto_msg", "goto_linkus", "goto_aboutus", "goto_tiyan" })
			assertEquals(token, LoginActivity.class.getName(), screen(follow(wap, token)));
		assertEquals(RegisterActivity.class.getName(), screen(follow(wap, "goto_register")));
		assertEquals(RegisterActivity.class.getName(), screen(follow(wap, "goto_product_detail:1001")));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001",
				follow(wap, Constants.webLink + "/list/1001.html").getStringExtra("url"));

		// a PDF opens in the browser
		String pdf = Constants.webLink + "/p/clause.pdf";
		Intent view = follow(wap, pdf);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf, view.getDataString());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.android.browser", view.getComponent().getPackageName());

		// Alipay's pay link starts the app's Alipay payment for its order; the server knows no such order
		PublicWapActivity pub = open(new Intent(app, PublicWapActivity.class).putExtra("url", plain));
		follow(pub, Constants.webLink + "/alipay/aliPayAPP.do?orderId=424242&isMobile=true");
		Backend.await(() -> "订单不存在或已取消".equals(tip()));
		// WeChat's pay link opens the WeChat payment with its order id
		InsuranceWapActivity product = open(new Intent(app, InsuranceWapActivity.class).putExtra("url", plain));
		Intent wx = follow(product,
				Constants.webLink + "/xbbx/weixinOAuthRedirect.do?scope=base&state=pay&orderId=88&showwxpaytitle=1");
		assertEquals(WXPayEntryActivity.class.getName(), screen(wx));
		assertEquals("88", wx.getStringExtra("orderId"));

		// the home page fragment: a product link opens its page, a PDF the browser, other links load in place
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexActivity()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		Intent detail = follow(host, Constants.webLink + "/list/1002.html");
		assertEquals(InsuranceWapActivity.class.getName(), screen(detail));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1002", detail.getStringExtra("url"));
		assertEquals("application/pdf", follow(host, pdf).getType());
		assertEquals(null, follow(host, plain));
		assertEquals(plain, page(web(host)));
	}
}
