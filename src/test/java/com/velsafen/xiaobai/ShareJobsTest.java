package com.velsafen.xiaobai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.framework.tencent.service.BaseHttpService;
import com.android.framework.weibo.sina.AuthoSharePreference;
import com.google.gson.Gson;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.share.ShareContentActivity;
import com.velsafen.xiaobai.share.SinaWeiBoServer;
import com.velsafen.xiaobai.share.SinaWebActivity;
import com.velsafen.xiaobai.share.TXWBWebActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.MyActivity;
import com.velsafen.xiaobai.ui.TCWeiBoAuthorizeActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.wap.impl.BaseWapImpl;
import com.velsafen.xiaobai.widget.ShareWidget;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing through the share sheets (ShareWidget, ShareInvitaWidget): each target hands the title,
 * text, link and picture to its SDK stand-in (stubs/com/tencent: QQShare.shares,
 * Tencent.qzoneShares, WXAPIFactory.sentReqs, WeiboAPI.posts), or to the SMS / mail apps; and the
 * two Weibo sign-in pages (TXWBWebActivity, SinaWebActivity), which end in ShareContentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private static final String TITLE = "小白保险，投保好帮手";
	private static final String TEXT = "三分钟买好一份意外险";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Backend.start();
		QQShare.shares.clear();
		Tencent.qzoneShares.clear();
		WXAPIFactory.sentReqs.clear();
		WeiboAPI.posts.clear();
		BaseHttpService.urls.clear();
	}

	@After
	public void tearDown() throws Exception {
		Constants.user = null;
		Constants.userId = -1;
		Backend.setGate(false);
	}

	/** The share sheet now showing, with the names of its targets in order. */
	private static Dialog sheet(String... names) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		GridView grid = (GridView) sheet.findViewById(R.id.share_biaoqing_gridview);
		List<String> shown = new ArrayList<String>();
		View row = null; // one row, handed back as the grid recycles it
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			row = grid.getAdapter().getView(i, row, grid);
			shown.add(((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		assertEquals(Arrays.asList(names), shown);
		return sheet;
	}

	/** Taps the sheet's target of that name. */
	private static void tap(Dialog sheet, String name) {
		GridView grid = (GridView) sheet.findViewById(R.id.share_biaoqing_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
				grid.performItemClick(cell, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no target " + name);
	}

	/** Waits for the share threads, letting the main looper's clock run on (WeChat posts after 500 ms). */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pageShareReachesWeChatFriendMomentsQqAndQzone() throws Exception {
		Backend.server.serveFile("/static/share.png", new File("src/main/res/drawable/icon.png"));
		WapActivity page = Robolectric.buildActivity(WapActivity.class,
				new Intent(app, WapActivity.class).putExtra("url", Constants.webLink + "/p/1.html")).setup().get();
		BaseWapImpl wxb = (BaseWapImpl) shadowOf((WebView) page.findViewById(R.id.pay_wap_view))
				.getJavascriptInterface("wxb");
		String link = Constants.webLink + "/p/1.html";
		String picture = Constants.staticUrl + "static/share.png";

		String[] targets = { "微信好友", "微信朋友圈", "QQ", "QQ空间" };
		for (int i = 0; i < targets.length; i++) {
			// the page's share(link, title, text, picture) with the site's relative paths
			wxb.share("/p/1.html", TITLE, TEXT, "static/share.png", false);
			Dialog sheet = sheet("微信好友", "微信朋友圈", "QQ", "QQ空间");
			tap(sheet, targets[i]);
			assertFalse(sheet.isShowing());
			// each share answers before the page shares again
			final int shared = i + 1;
			await(() -> WXAPIFactory.sentReqs.size() + QQShare.shares.size() + Tencent.qzoneShares.size() == shared);
		}

		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = WXAPIFactory.sentReqs.get(i);
			assertEquals(scenes[i], req.scene);
			assertEquals(TITLE, req.message.title);
			assertEquals(TEXT, req.message.description);
			assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			// the picture, fetched from the server, as the thumbnail
			assertTrue(req.message.thumbData.length > 0);
		}
		Bundle qq = QQShare.shares.get(0);
		assertEquals(Arrays.asList(TITLE, TEXT, link, picture), Arrays.asList(qq.getString("title"),
				qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
		Bundle qzone = Tencent.qzoneShares.get(0);
		assertEquals(Arrays.asList(TITLE, TEXT, link), Arrays.asList(qzone.getString("title"),
				qzone.getString("summary"), qzone.getString("targetUrl")));
		assertEquals(Arrays.asList(picture), qzone.getStringArrayList("imageUrl"));
	}

	/** 我的 → 分享应用: the eight-target sheet. */
	private Dialog appSheet() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.about_me).performClick();
		Dialog sheet = sheet("微信好友", "微信朋友圈", "QQ", "QQ空间", "邮箱", "短信", "新浪微博", "腾讯微博");
		assertEquals("分享应用", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		return sheet;
	}

	@Test
	public void appShareBySmsMailAndWeibo() throws Exception {
		String text = "Hi，我是投保神器小白，努力让小白也懂买保险，戳此围观我吧 http://apk.download.example/";

		tap(appSheet(), "短信");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		assertTrue(ShareWidget.isShareSuccess);

		tap(appSheet(), "邮箱");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hi，我是投保神器小白，努力让小白也懂买保险，戳此围观我吧", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		// Sina Weibo is not offered yet: a notice, and the sheet stays
		Dialog sheet = appSheet();
		tap(sheet, "新浪微博");
		assertEquals("开发中，敬请期待！", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isShowing());

		// Tencent Weibo without a token: no Weibo app here, so the sign-in page opens, keeps a token and goes back
		tap(sheet, "腾讯微博");
		assertFalse(sheet.isShowing());
		Intent signIn = nextStarted();
		assertEquals(TCWeiBoAuthorizeActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(TCWeiBoAuthorizeActivity.class, signIn).setup().get().isFinishing());
		// the next share goes out with the text and the logo
		tap(appSheet(), "腾讯微博");
		assertEquals(Arrays.asList("Hi，我是投保神器小白，努力让小白也懂买保险，戳此围观我吧\n" + text,
				"http://images.vendor.example//appPic/logo_app.png"), Arrays.asList(WeiboAPI.posts.get(0)));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteShareReachesQqAndSms() throws Exception {
		Backend.register("13800001301", "pass13");
		String json = Backend.post("/app/user/login.do", "mobile", "13800001301", "password", "pass13", "isEnc", "1");
		UserBaseParam user = new Gson().fromJson(json, UserListParam.class).getParam().getUser().get(0);
		UserDBServer db = new UserDBServer(app);
		Constants.userId = user.getId();
		db.addUserInfo(user);
		Constants.user = db.loadUserInfo();
		String link = "http://www.appvendor.example/apps/" + user.getInviteNum() + ".html";

		final InvitingClientsActivity invite = Robolectric.buildActivity(InvitingClientsActivity.class).setup().get();
		Backend.await(() -> invite.findViewById(R.id.goinvitBtn).isEnabled());
		for (String target : new String[] { "QQ", "短信" }) {
			invite.findViewById(R.id.goinvitBtn).performClick();
			Dialog sheet = sheet("微信好友", "QQ", "邮箱", "短信", "微信朋友圈", "QQ空间", "新浪微博", "腾讯微博");
			assertEquals("邀请方式", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
			tap(sheet, target);
			if (target.equals("QQ"))
				await(() -> QQShare.shares.size() == 1);
		}
		assertTrue(nextStarted().getStringExtra("sms_body").endsWith(link));
		Bundle qq = QQShare.shares.get(0);
		assertEquals("我发现一个保险展业神器，微信获客，高额奖励，实时发放！一般人不告诉他", qq.getString("title"));
		assertEquals(link, qq.getString("targetUrl"));
		assertEquals("http://images.invite-app.example//appPic/logo_app.png", qq.getString("imageUrl"));
	}

	@Test
	public void weiboSignInPagesEndInTheShareContent() throws Exception {
		Bundle share = new Bundle();
		share.putString("title", TITLE);
		share.putString("summary", TEXT);
		share.putString("targetUrl", "http://apk.download.example/");

		// Tencent Weibo (OAuth 1): request token, the authorize page, the code the page shows, access token
		BaseHttpService.answers.add("oauth_token=rt1&oauth_token_secret=rs1");
		BaseHttpService.answers.add("oauth_token=at1&oauth_token_secret=as1");
		Bundle extras = new Bundle(share);
		extras.putString("av_title", app.getString(R.string.telent_weibo));
		TXWBWebActivity tx = Robolectric.buildActivity(TXWBWebActivity.class,
				new Intent(app, TXWBWebActivity.class).putExtras(extras)).setup().get();
		assertTrue(BaseHttpService.urls.get(0).startsWith("https://open.t.qq.com/cgi-bin/request_token?"));
		WebView web = (WebView) tx.findViewById(R.id.wap_view);
		assertEquals("https://open.t.qq.com/cgi-bin/authorize?oauth_token=rt1&oauth_token_secret=rs1",
				shadowOf(web).getLastLoadedUrl());
		Object methods = shadowOf(web).getJavascriptInterface("Methods");
		Method getHtml = methods.getClass().getMethod("getHTML", String.class);
		getHtml.setAccessible(true);
		// the sign-in page itself, with no code yet, stays in view
		getHtml.invoke(methods, "<head><p>登录并授权</p></head>");
		assertEquals(View.VISIBLE, web.getVisibility());
		getHtml.invoke(methods, "<head><p>授权码：123456</p></head>");
		assertTrue(BaseHttpService.urls.get(1).contains("oauth_token=rt1&oauth_verifier=123456"));
		assertEquals("at1", app.getSharedPreferences("AccessToken", 0).getString("tx_accessToken", null));
		assertTrue(tx.isFinishing());
		assertContent(nextStarted(), "腾讯微博");

		// Sina Weibo (OAuth 2): the authorize page redirects back with the token
		new SinaWeiBoServer().start(Robolectric.buildActivity(Activity.class).setup().get(), new Bundle(share));
		Intent signIn = nextStarted();
		assertEquals(SinaWebActivity.class.getName(), signIn.getComponent().getClassName());
		SinaWebActivity sina = Robolectric.buildActivity(SinaWebActivity.class, signIn).setup().get();
		web = (WebView) sina.findViewById(R.id.wap_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?client_id="));
		// an error without a code leaves the sign-in page up
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, XiaoBao.sinaRedirect + "?error=invalid_request");
		assertFalse(sina.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				XiaoBao.sinaRedirect + "#access_token=st1&expires_in=3600&remind_in=3600&uid=42");
		assertEquals("st1", AuthoSharePreference.getToken(app));
		assertTrue(sina.isFinishing());
		assertContent(nextStarted(), "新浪微博");
	}

	/** ShareContentActivity, built from the Intent a sign-in page started, shows what is shared. */
	private void assertContent(Intent intent, String weibo) {
		assertNotNull(intent);
		assertEquals(ShareContentActivity.class.getName(), intent.getComponent().getClassName());
		ShareContentActivity content = Robolectric.buildActivity(ShareContentActivity.class, intent).setup().get();
		List<String> texts = new ArrayList<String>();
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) content
				.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			texts.add(((TextView) root.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList(weibo, TITLE + "\n" + TEXT + "\nhttp://apk.download.example/"), texts);
	}
}
