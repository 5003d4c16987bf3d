package com.velsafen.xiaobai.ui;

import static com.velsafen.xiaobai.ui.WebPagesTest.idle;
import static com.velsafen.xiaobai.ui.WebPagesTest.logIn;
import static com.velsafen.xiaobai.ui.WebPagesTest.next;
import static com.velsafen.xiaobai.ui.WebPagesTest.open;
import static com.velsafen.xiaobai.ui.WebPagesTest.page;
import static com.velsafen.xiaobai.ui.WebPagesTest.screen;
import static com.velsafen.xiaobai.ui.WebPagesTest.tip;
import static com.velsafen.xiaobai.ui.WebPagesTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.IndexActivity;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.choice.ChoiceContactsActivity;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.wap.impl.AutoInsuranceWapImpl;
import com.velsafen.xiaobai.wap.impl.BaseWapImpl;
import com.velsafen.xiaobai.wap.impl.ConsultDatailWapImpl;
import com.velsafen.xiaobai.wap.impl.ConsultWapImpl;
import com.velsafen.xiaobai.wap.impl.HomeImpl;
import com.velsafen.xiaobai.wap.impl.IndexWapImpl;
import com.velsafen.xiaobai.wap.impl.LotteryIntroductoryPageWapImpl;
import com.velsafen.xiaobai.wap.impl.OneyuanWapImpl;
import com.velsafen.xiaobai.wap.impl.OrderManagementWapImpl;
import com.velsafen.xiaobai.wap.impl.PublicWapImpl;
import com.velsafen.xiaobai.wap.impl.WapActivityImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The JavaScript bridges of the web screens. No page runs under Robolectric, so the test calls the
 * bridge methods the page would call and checks what the app does: the screen it opens, the
 * javascript: call it makes back into the page, the share, the photo it uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgesTest {
	private Application app;
	private String plain;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Constants.userId = -1;
		Constants.user = null;
		Backend.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		plain = Constants.webLink + "/p/a.html";
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
		// no user nor a pending login target is left to the next test
		Constants.userId = -1;
		Constants.user = null;
		Constants.lastGotoClass = null;
	}

	/** The bridge object the screen's page reaches under that name. */
	@SuppressWarnings("unchecked")
	private static <T> T bridge(Activity screen, String name) {
		return (T) shadowOf(web(screen)).getJavascriptInterface(name);
	}

	private <T extends Activity> T screenOf(Class<T> c, String url) throws Exception {
		return open(new Intent(app, c).putExtra("url", url));
	}

	/** The Intent a bridge call started (the call runs, then the main looper). */
	private static Intent started(Activity screen, Runnable call) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		call.run();
		idle();
		return next(screen);
	}

	private static void assertScreen(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), screen(started));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest ConfrimDialog, and a click on its button with that label. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.confirm_dialog_context_tv);
		return text == null ? null : text.getText().toString();
	}

	private static void press(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.confirm_dialog_btn1, R.id.confirm_dialog_btn2 })
			if (label.equals(((TextView) d.findViewById(id)).getText().toString())) {
				d.findViewById(id).performClick();
				idle();
				return;
			}
		throw new AssertionError("no button " + label);
	}

	@Test
	public void homeBridgesOpenTheScreensTheirCodeNames() throws Exception {
		logIn("13800012101");
		int uid = Constants.user.getUserId();
		final HomeWapActivity home = screenOf(HomeWapActivity.class,
				Constants.appUrl + "/app/home/homeIndex.do?now=1");
		final HomeImpl wxb = bridge(home, "wxb");

		Intent product = started(home, () -> wxb.getPInfo(1001922));
		assertScreen(InsuranceWapActivity.class, product);
		assertEquals("运筹帷幄投连险", product.getStringExtra("title"));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001922&userId=" + uid,
				product.getStringExtra("url"));
		Intent list = started(home, () -> wxb.getList(4));
		assertScreen(ProductListActivity.class, list);
		assertEquals(5, list.getIntExtra("type", 0));
		assertEquals(4, list.getIntExtra("typeId", 0));
		assertScreen(InvitingClientsActivity.class, started(home, () -> wxb.getType(1)));
		assertEquals(Constants.webLink + "/money/list.do?isMyApp=true&userId=" + uid,
				started(home, () -> wxb.getType(2)).getStringExtra("url"));
		assertScreen(ContactsListActivity.class, started(home, () -> wxb.getType(3)));
		// page links: vs=1 opens WapActivity, a product link the product page, others the insurance page
		assertScreen(WapActivity.class, started(home, () -> wxb.getUrl(Constants.webLink + "/p/x.html?vs=1")));
		Intent titled = started(home, () -> wxb.getUrl(Constants.webLink + "/p/list/1002.html", "意外险"));
		assertEquals("意外险", titled.getStringExtra("title"));
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1002&userId=" + uid,
				titled.getStringExtra("url"));
		assertEquals(Constants.webLink + "/p/y.html?userId=" + uid,
				started(home, () -> wxb.getUrl(Constants.webLink + "/p/y.html")).getStringExtra("url"));
		assertScreen(LoginActivity.class, started(home, () -> wxb.nonLogin()));
		assertScreen(ChoiceContactsActivity.class, started(home, () -> wxb.selectContacts()));

		// the methods HomeImpl takes from BaseWapImpl reach the home screen
		assertEquals(Constants.webLink + "/p/z.html",
				started(home, () -> wxb.getInsuUrl("/p/z.html")).getStringExtra("url"));
		Intent car = started(home, () -> wxb.getInsuUrl("[{\"url\":\"" + Constants.webLink + "/auto/index.html\"}]",
				AutoInsuranceWapActivity.class.getName()));
		assertScreen(AutoInsuranceWapActivity.class, car);
		assertEquals(Constants.webLink + "/auto/index.html", car.getStringExtra("url"));
		// a screen that isn't a web page is not opened
		assertNull(started(home, () -> wxb.getInsuUrl("[{\"tag\":\"1\"}]", UserInfoActivity.class.getName())));
		Intent sms = started(home, () -> wxb.shareMsg("看看这款保险", "13900000000"));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000000", sms.getDataString());
		assertEquals("看看这款保险", sms.getStringExtra("sms_body"));
		wxb.colseWindow();
		assertTrue(home.isFinishing());

		// the home page fragment's bridge
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexActivity()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final IndexWapImpl index = bridge(host, "wxb");
		assertEquals(Constants.webLink + "/money/list.do?isMyApp=true&userId=" + uid,
				started(host, () -> index.getType(2)).getStringExtra("url"));
		assertScreen(WapActivity.class, started(host, () -> index.getUrl(Constants.webLink + "/p/x.html?vs=1")));
		assertScreen(WapActivity.class, started(host, () -> index.getInsuUrl(Constants.webLink + "/p/x.html?vs=1")));
	}

	@Test
	public void otherBridgesOpenTheScreensTheirCodeNames() throws Exception {
		logIn("13800012102");
		int uid = Constants.user.getUserId();
		// PublicWapActivity
		final PublicWapActivity pub = screenOf(PublicWapActivity.class, plain);
		final PublicWapImpl pubBridge = bridge(pub, "wxb");
		assertEquals(Constants.webLink + "/p/y.html?userId=" + uid,
				started(pub, () -> pubBridge.getUrl(Constants.webLink + "/p/y.html")).getStringExtra("url"));
		assertEquals(4, started(pub, () -> pubBridge.gotoList(1)).getIntExtra("type", 0));
		assertScreen(TiYongListActivity.class, started(pub, () -> pubBridge.getType(2)));
		assertScreen(ContactsListActivity.class, started(pub, () -> pubBridge.getType(3)));
		assertScreen(InsuranceWapActivity.class, started(pub, () -> pubBridge.getPInfo(1001)));
		// after the page sets up back, back goes back in the page while it can
		pubBridge.orther();
		shadowOf(pub.mwebview).setCanGoBack(true);
		pub.returnBtn.performClick();
		assertFalse(pub.isFinishing());
		// the order's agreement page closes with its answer to the order screen
		PublicWapActivity agreement = screenOf(PublicWapActivity.class,
				Constants.webLink + "/proinfo/agreementPage.do?appc=1");
		((PublicWapImpl) bridge(agreement, "wxb")).colse();
		assertEquals(22225, shadowOf(agreement).getResultCode());
		assertEquals(false, shadowOf(agreement).getResultIntent().getBooleanExtra("non", true));
		assertTrue(agreement.isFinishing());
		// any other public page closes the same way
		((PublicWapImpl) bridge(pub, "wxb")).colse();
		idle();
		assertEquals(22225, shadowOf(pub).getResultCode());
		assertTrue(pub.isFinishing());

		// OrderManagementWapActivity: a user's lists
		final OrderManagementWapActivity order = screenOf(OrderManagementWapActivity.class, plain);
		final OrderManagementWapImpl orderBridge = bridge(order, "wxb");
		assertScreen(TiYongListActivity.class, started(order, () -> orderBridge.getType(2)));
		assertScreen(ContactsListActivity.class, started(order, () -> orderBridge.getType(3)));

		// OneyuanWapActivity: the pay page, a list, and the paid order
		final OneyuanWapActivity gift = screenOf(OneyuanWapActivity.class, plain);
		final OneyuanWapImpl one = bridge(gift, "one");
		Intent pay = started(gift, () -> one.goPayPage(Constants.payUrl));
		assertScreen(PublicWapActivity.class, pay);
		assertEquals(Constants.payUrl, pay.getStringExtra("url"));
		assertEquals(1, started(gift, () -> one.getList(-1)).getIntExtra("type", 0));
		Intent paid = started(gift, () -> one.successpay("/proinfo/findOrder.do?oid=5"));
		assertEquals("订单详情", paid.getStringExtra("title"));
		assertEquals(Constants.webLink + "/proinfo/findOrder.do?oid=5", paid.getStringExtra("url"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.main.success.order", sent.get(sent.size() - 1).getAction());
		assertTrue(gift.isFinishing());
		OneyuanWapActivity closing = screenOf(OneyuanWapActivity.class, plain);
		((OneyuanWapImpl) bridge(closing, "one")).colse();
		assertEquals(22225, shadowOf(closing).getResultCode());
		assertTrue(closing.isFinishing());

		// the lottery trial page: the user has not drawn yet, so the trial product opens
		final LotteryIntroductoryPageWapActivity trial = screenOf(LotteryIntroductoryPageWapActivity.class,
				Constants.appUrl + "/app/lottey/returnExperiencePage.do?userId=" + uid);
		final LotteryIntroductoryPageWapImpl lot = bridge(trial, "wxb");
		shadowOf(app).clearNextStartedActivities();
		lot.btnListener();
		Backend.await(() -> shadowOf(trial).peekNextStartedActivity() != null);
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903&userId=" + uid,
				next(trial).getStringExtra("url"));
		assertScreen(ProductListActivity.class, started(trial, () -> lot.getList(0)));

		// WapActivity: login and the user's details, for a result
		final WapActivity wap = screenOf(WapActivity.class, plain);
		final WapActivityImpl wapBridge = bridge(wap, "wxb");
		assertScreen(LoginActivity.class, started(wap, () -> wapBridge.login()));
		Intent auth = started(wap, () -> wapBridge.authentication(true));
		assertScreen(UserInfoActivity.class, auth);
		assertTrue(auth.getBooleanExtra("isFinish", false));

		// the news pages: an article, and back to the messages
		final ConsultDetailWapActivity article = screenOf(ConsultDetailWapActivity.class, plain);
		final ConsultDatailWapImpl articleBridge = bridge(article, "wxb");
		assertEquals(Constants.webLink + "/p/b.html",
				started(article, () -> articleBridge.getUrl("/p/b.html")).getStringExtra("url"));
		assertScreen(LoginActivity.class, started(article, () -> articleBridge.login()));
		assertScreen(UserInfoActivity.class, started(article, () -> articleBridge.authentication()));
		ConsultWapActivity news = open(new Intent(app, ConsultWapActivity.class).putExtra("url", plain)
				.putExtra("isIndex", true));
		((ConsultWapImpl) bridge(news, "wxb")).redirectFav();
		sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.main.success.fav", sent.get(sent.size() - 1).getAction());
		assertTrue(news.isFinishing());
	}

	@Test
	public void bridgesCallBackIntoThePage() throws Exception {
		logIn("13800012103");
		int uid = Constants.user.getUserId();
		// every bridge that keeps its own screen answers payPageUserScore with the user's id
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexActivity()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		Activity[] screens = { screenOf(HomeWapActivity.class, plain), screenOf(PublicWapActivity.class, plain),
				screenOf(OneyuanWapActivity.class, plain), screenOf(LotteryIntroductoryPageWapActivity.class, plain),
				screenOf(WapActivity.class, plain), host };
		String[] names = { "wxb", "wxb", "one", "wxb", "wxb", "wxb" };
		for (int i = 0; i < screens.length; i++) {
			((BaseWapImpl) bridge(screens[i], names[i])).payPageUserScore();
			assertEquals("javascript:appsetScore(" + uid + ")", page(web(screens[i])));
			((BaseWapImpl) bridge(screens[i], names[i])).openWxPlay();
			assertEquals("javascript:showWxPay()", page(web(screens[i])));
		}

		// the home page: go on to insure, the chosen insured people, a favourite
		HomeWapActivity home = (HomeWapActivity) screens[0];
		HomeImpl wxb = bridge(home, "wxb");
		wxb.confrimInsureLogin();
		assertEquals("javascript:javascript:gotoNextPage(1)", page(home.mwebview));
		Intent choice = started(home, () -> wxb.selectContacts());
		InsurenUserInfo insured = new InsurenUserInfo();
		insured.setName("李明");
		Constants.vInfo.getUserList().add(insured);
		shadowOf(home).receiveResult(choice, ChoiceContactsActivity.manysuccess, null);
		assertTrue(page(home.mwebview).startsWith("javascript:setContactsInfo([{"));
		assertTrue(page(home.mwebview).contains("\"name\":\"李明\""));
		wxb.setFavId("1001");
		wxb.fav(true);
		Backend.await(() -> "收藏成功".equals(tip()));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.fav", sent.get(sent.size() - 1).getAction());

		// the gift page pays for the user; the car page and the article page get the user
		OneyuanWapActivity gift = (OneyuanWapActivity) screens[2];
		((OneyuanWapImpl) bridge(gift, "one")).confrimInsureLogin();
		assertEquals("javascript:toPay(" + uid + ")", page(gift.mwebview));
		AutoInsuranceWapActivity car = screenOf(AutoInsuranceWapActivity.class, plain);
		((AutoInsuranceWapImpl) bridge(car, "wxb")).setUserIdForHtml();
		assertEquals("javascript:getUesrIdForHtml('" + uid + "')", page(car.mwebview));
		ConsultDetailWapActivity article = screenOf(ConsultDetailWapActivity.class, plain);
		((ConsultDatailWapImpl) bridge(article, "wxb")).detailPage(1);
		assertEquals("javascript:setLoginInfo('" + uid + "','" + Constants.user.getStatus() + "','"
				+ Constants.user.getUserName() + "','" + Constants.user.getMobile() + "','"
				+ Constants.user.getInviteNum() + "','1')", page(article.mwebview));
	}

	@Test
	public void withoutAUserTheBridgesAskForTheLogin() throws Exception {
		// the home page: his lists need the login, and insuring asks whether to log in first
		HomeWapActivity home = screenOf(HomeWapActivity.class, plain);
		final HomeImpl wxb = bridge(home, "wxb");
		Intent nonlogin = started(home, () -> wxb.getType(2));
		assertScreen(NonloginExceedingActivity.class, nonlogin);
		assertEquals("推广奖励表", nonlogin.getStringExtra("title"));
		assertScreen(LoginActivity.class, started(home, () -> wxb.fav(true)));
		wxb.confrimInsureLogin();
		assertEquals("亲，登录后投保有奖励哦！", dialogText());
		press("继续投保");
		assertEquals("javascript:gotoNextPage(1)", page(home.mwebview));
		wxb.confrimInsureLogin();
		assertScreen(LoginActivity.class, started(home, () -> press("马上登录")));
		assertEquals(InsuranceActivity.class, Constants.lastGotoClass);
		// the order page does the same through the bridge methods it inherits
		OrderManagementWapActivity order = screenOf(OrderManagementWapActivity.class, plain);
		final OrderManagementWapImpl orderBridge = bridge(order, "wxb");
		assertScreen(NonloginExceedingActivity.class, started(order, () -> orderBridge.getType(2)));
		orderBridge.confrimInsureLogin();
		press("继续投保");
		assertEquals("javascript:gotoNextPage(1)", page(order.mwebview));

		// the gift page and the car page send him to the login
		OneyuanWapActivity gift = screenOf(OneyuanWapActivity.class, plain);
		((OneyuanWapImpl) bridge(gift, "one")).confrimInsureLogin();
		assertEquals("亲，领礼包要先登录哦", dialogText());
		assertScreen(LoginActivity.class, started(gift, () -> press("去登陆")));
		AutoInsuranceWapActivity car = screenOf(AutoInsuranceWapActivity.class, plain);
		((AutoInsuranceWapImpl) bridge(car, "wxb")).reqSuccess();
		assertEquals("亲，登录后才能收到报价消息哟~", dialogText());
		assertScreen(LoginActivity.class, started(car, () -> press("马上登录")));

		// the article page is told nobody is logged in; after the login it is told who is
		ConsultDetailWapActivity article = screenOf(ConsultDetailWapActivity.class, plain);
		ConsultDatailWapImpl articleBridge = bridge(article, "wxb");
		articleBridge.detailPage(0);
		assertEquals("javascript:setLoginInfo(0,-1,'','','',0)", page(article.mwebview));
		Intent login = started(article, () -> articleBridge.login());
		logIn("13800012104");
		shadowOf(article).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(page(article.mwebview).startsWith("javascript:setLoginInfo('" + Constants.user.getUserId() + "'"));
	}

	@Test
	public void bridgesShareAndSetUpTheirScreen() throws Exception {
		// share: the sheet of the WeChat and QQ targets, here to QQ zone
		HomeWapActivity home = screenOf(HomeWapActivity.class, plain);
		HomeImpl wxb = bridge(home, "wxb");
		wxb.share("/p/list/1001.html", "好保险", "保障全面", "pic/1001.jpg", false);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		GridView targets = (GridView) sheet.findViewById(R.id.share_biaoqing_gridview);
		assertEquals(4, targets.getAdapter().getCount());
		int shares = Tencent.qzoneShares.size();
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			View item = targets.getAdapter().getView(i, null, targets);
			if ("QQ空间".equals(((Map<?, ?>) item.getTag()).get("name")))
				targets.performItemClick(item, i, i);
		}
		Backend.await(() -> Tencent.qzoneShares.size() > shares);
		android.os.Bundle qzone = Tencent.qzoneShares.get(shares);
		assertEquals("好保险", qzone.getString("title"));
		assertEquals("保障全面", qzone.getString("summary"));
		assertEquals(Constants.webLink + "/p/list/1001.html", qzone.getString("targetUrl"));
		assertEquals(Constants.staticUrl + "pic/1001.jpg", qzone.getStringArrayList("imageUrl").get(0));
		// a text to WeChat moments
		int wechat = WXAPIFactory.sentReqs.size();
		wxb.shareWechatContent("小白保险", "快来看看", SendMessageToWX.Req.WXSceneTimeline);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		SendMessageToWX.Req req = WXAPIFactory.sentReqs.get(wechat);
		assertEquals("快来看看", ((WXTextObject) req.message.mediaObject).text);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// the gift page's share asks the screen's share button, which opens the sheet of all targets
		OneyuanWapActivity gift = screenOf(OneyuanWapActivity.class, plain);
		((OneyuanWapImpl) bridge(gift, "one")).shareOther();
		assertEquals(8, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_biaoqing_gridview))
				.getAdapter().getCount());

		// the page sets up the title bar
		assertEquals(View.GONE, home.sendClientBtn.getVisibility());
		wxb.index();
		assertEquals(View.VISIBLE, home.sendClientBtn.getVisibility());
		wxb.orther();
		assertEquals(View.GONE, home.sendClientBtn.getVisibility());
		WapActivity wap = screenOf(WapActivity.class, plain);
		WapActivityImpl wapBridge = bridge(wap, "wxb");
		wapBridge.index("活动");
		assertEquals("活动", text(wap, R.id.titV));
		assertEquals(View.GONE, wap.bclose.getVisibility());
		assertEquals(View.GONE, wap.share.getVisibility());
		wapBridge.settings(true, true, false);
		assertEquals(View.VISIBLE, wap.bclose.getVisibility());
		assertEquals(View.GONE, wap.share.getVisibility());
		wap.returnBtn.performClick();
		assertTrue(wap.isFinishing());
		AutoInsuranceWapActivity car = screenOf(AutoInsuranceWapActivity.class, plain);
		((AutoInsuranceWapImpl) bridge(car, "wxb")).orther("车险报价");
		assertEquals("车险报价", text(car, R.id.titV));

		// the pay page: back asks whether to give up paying, and going back tells the page
		wxb.payOrther();
		home.returnBtn.performClick();
		assertEquals("是否确认放弃支付该订单？", dialogText());
		shadowOf(home.mwebview).setCanGoBack(true);
		press("再看看");
		assertEquals("javascript:appback()", page(home.mwebview));
		wxb.over();
		assertTrue(home.isFinishing());
	}

	/** A photo file as the picture chooser hands it back. */
	private Intent photo(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7 });
		}
		return new Intent().putExtra("iswhat", R.id.prctureRl).putExtra("photo_path", f.getPath());
	}

	/** On a photo screen: choose a photo through SelectPicActivity, then press the upload button. */
	private void choosePhotoAndUpload(final Activity photoScreen, String name) throws Exception {
		Intent select = started(photoScreen, () -> photoScreen.findViewById(R.id.prctureRl).performClick());
		assertScreen(SelectPicActivity.class, select);
		shadowOf(photoScreen).receiveResult(select, Activity.RESULT_OK, photo(name));
		assertEquals(View.GONE, photoScreen.findViewById(R.id.clickopencapture).getVisibility());
		photoScreen.findViewById(R.id.bt_save).performClick();
	}

	/** The last file the server received: its path and form field, and its size. */
	private static void assertUploaded(String path) {
		List<Map<String, Object>> uploads = Backend.server.getUploads();
		Map<String, Object> last = uploads.get(uploads.size() - 1);
		assertEquals(path, last.get("path"));
		assertEquals("idCardx", last.get("field"));
		assertEquals(7, ((Number) last.get("size")).intValue());
	}

	@Test
	public void carInsurancePhotosUploadAsMultipart() throws Exception {
		logIn("13800012105");
		final AutoInsuranceWapActivity car = screenOf(AutoInsuranceWapActivity.class, plain);
		final AutoInsuranceWapImpl wxb = bridge(car, "wxb");

		// the driving licence: the photo goes up, the user is told, and the car page closes
		Intent licence = started(car, () -> wxb.setAutoPicLink("31"));
		assertScreen(AutoPhotoReqActivity.class, licence);
		final AutoPhotoReqActivity licenceScreen = open(licence);
		licenceScreen.findViewById(R.id.bt_save).performClick();
		idle();
		assertEquals("请上传行驶证照片!", tip());
		choosePhotoAndUpload(licenceScreen, "licence.jpg");
		Backend.await(() -> dialogText() != null);
		assertUploaded("/app/bank/LoadAutodRivingLicensePic.do");
		assertTrue(dialogText().startsWith("恭喜您提交成功！"));
		press("好，朕知道了");
		assertTrue(licenceScreen.isFinishing());
		shadowOf(car).receiveResult(licence, shadowOf(licenceScreen).getResultCode(),
				shadowOf(licenceScreen).getResultIntent());
		assertTrue(car.isFinishing());

		// the tax certificate of an order: the stored picture goes back to the page
		final AutoInsuranceWapActivity order = screenOf(AutoInsuranceWapActivity.class, plain);
		final AutoInsuranceWapImpl orderBridge = bridge(order, "wxb");
		Intent tax = started(order, () -> orderBridge.autoWriteOrderLoadTaxCertificatePhoto("55"));
		assertScreen(AutoTaxCertificatePhotoReqActivity.class, tax);
		final AutoTaxCertificatePhotoReqActivity taxScreen = open(tax);
		choosePhotoAndUpload(taxScreen, "tax.jpg");
		Backend.await(taxScreen::isFinishing);
		assertUploaded("/app/bank/loadAutoTaxCertificatePhoto.do");
		String stored = (String) Backend.server.getUploads().get(Backend.server.getUploads().size() - 1).get("stored");
		assertEquals(stored, shadowOf(taxScreen).getResultIntent().getStringExtra("picPath"));
		shadowOf(order).receiveResult(tax, shadowOf(taxScreen).getResultCode(), shadowOf(taxScreen).getResultIntent());
		assertEquals("javascript:checkedChange('" + stored + "');", page(order.mwebview));
	}

	@Test
	public void pagePhotosUploadAsMultipart() throws Exception {
		logIn("13800012106");
		// a page asks for a photo to its own upload address
		final WapActivity wap = screenOf(WapActivity.class, plain);
		final WapActivityImpl wxb = bridge(wap, "wxb");
		Intent take = started(wap, () -> wxb.takePhoto("9", "/app/bank/uploadWXArticleHeadImage.do"));
		assertScreen(PublicPhotographActivity.class, take);
		final PublicPhotographActivity photoScreen = open(take);
		photoScreen.findViewById(R.id.bt_save).performClick();
		idle();
		assertEquals("请选择上传照片!", tip());
		choosePhotoAndUpload(photoScreen, "head.jpg");
		Backend.await(photoScreen::isFinishing);
		assertUploaded("/app/bank/uploadWXArticleHeadImage.do");
		assertEquals(Activity.RESULT_OK, shadowOf(photoScreen).getResultCode());
		shadowOf(wap).receiveResult(take, Activity.RESULT_OK, shadowOf(photoScreen).getResultIntent());
		assertEquals("javascript:activityCallBack(789,-1)", page(wap.mwebview));

		// the article page's cover picture
		final ConsultDetailWapActivity article = screenOf(ConsultDetailWapActivity.class, plain);
		final ConsultDatailWapImpl articleBridge = bridge(article, "wxb");
		Intent cover = started(article, () -> articleBridge.upLoadArticleHeadImage());
		assertScreen(ArticlePhotoReqActivity.class, cover);
		final ArticlePhotoReqActivity coverScreen = open(cover);
		choosePhotoAndUpload(coverScreen, "cover.jpg");
		Backend.await(() -> dialogText() != null);
		assertEquals("恭喜您提交成功！", dialogText());
		assertUploaded("/app/bank/uploadWXArticleHeadImage.do");
		press("好，朕知道了");
		assertEquals(Activity.RESULT_OK, shadowOf(coverScreen).getResultCode());
		shadowOf(article).receiveResult(cover, Activity.RESULT_OK, shadowOf(coverScreen).getResultIntent());
		assertEquals("javascript:activityCallBack(886,-1)", page(article.mwebview));
	}
}
