package com.velsafen.xiaobai.ui;

import static com.velsafen.xiaobai.ui.MoneyJobsTest.dialog;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.follow;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.footer;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.login;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.open;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.register;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.rowText;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.rows;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.tap;
import static com.velsafen.xiaobai.ui.MoneyJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.framework.util.FileUtils;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.wap.impl.LotteryIntroductoryPageWapImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Invite and lottery jobs through their screens: inviting friends (counts, QR picture, invited
 * people, award details, the share sheet) and the lottery (drawing on the wheel, the chance list,
 * the introduction pages and the draw log).
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest {

	/** The prizes the stand-in draws from (stubs/server/data.json): content and the message shown. */
	static final Map<String, String> PRIZES = new HashMap<String, String>();
	static {
		PRIZES.put("5元现金红包", "恭喜您抽中5元现金红包");
		PRIZES.put("10元话费", "恭喜您抽中10元话费");
		PRIZES.put("谢谢参与", "差一点就中奖了");
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		Constants.user = null;
		Constants.userId = -1;
		Backend.setGate(false);
	}

	/** A picture the app downloaded earlier, in its picture cache (for one that the server does not serve). */
	static void cachedPicture(String url) throws Exception {
		Constants.checkFile();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png",
				new File(Constants.wxbPicFile, FileUtils.urlToFileName(url)));
	}

	/** Registers a user invited by the given user. */
	static void registerInvited(String mobile, int parentId) throws Exception {
		Backend.post("/app/user/getMobileNum.do", "mobile", mobile);
		Backend.post("/app/user/register.do", "mobile", mobile, "smsNum", Backend.server.getSmsCode(mobile));
		Backend.post("/app/user/updatePassWord.do", "mobileNum", mobile, "passwd", "pass10", "parentId", "" + parentId);
	}

	static Intent lottery(int id) {
		return new Intent().putExtra("id", id);
	}

	@Test
	public void invitingClientsShowsCountsQrPictureAndTheInvitedPeople() throws Exception {
		register("13910000101");
		login("13910000101");
		registerInvited("13910000102", Constants.userId);
		Backend.server.review("13910000102", 1, -1);
		String code = Constants.user.getInviteNum();
		cachedPicture("http://images.appvendor.example/qr/" + code + ".png");

		InvitingClientsActivity screen = open(InvitingClientsActivity.class, new Intent());
		Backend.await(() -> !"0".equals(text(screen, R.id.myGrossText)));
		assertEquals("1", text(screen, R.id.myfriendSumText));
		assertEquals("0.0", text(screen, R.id.myGrossText));
		assertEquals(View.GONE, screen.findViewById(R.id.nonlogin_displaytext).getVisibility());
		assertTrue(screen.findViewById(R.id.goinvitBtn).isEnabled());
		ImageView qr = (ImageView) screen.findViewById(R.id.qrcode_invite_main);
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertEquals(-1, shadowOf(qr.getDrawable()).getCreatedFromResId());

		screen.findViewById(R.id.gotoinviteFriendsViewRelativeLayout).performClick();
		InvitingClientsOtherActivity friends = follow(screen, InvitingClientsOtherActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.invite_friend_list_scroll_list);
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("139****0102", rowText(list, 0, R.id.invite_friend_list_scroll_list_item_scroll_item_data1));
		assertEquals("认证通过", rowText(list, 0, R.id.invite_friend_list_scroll_list_item_scroll_item_data2));
		assertEquals(View.VISIBLE, friends.findViewById(R.id.invite_friend_firstLayout).getVisibility());
	}

	@Test
	public void awardDetailsListTheDevelopmentAwardsWithPaging() throws Exception {
		register("13910000103");
		for (int i = 0; i < 12; i++)
			Backend.server.addAward("13910000103", 5, 2.0);
		login("13910000103");
		InvitingClientsActivity screen = open(InvitingClientsActivity.class, new Intent());
		Backend.await(() -> !"0".equals(text(screen, R.id.myGrossText)));
		assertEquals("24.0", text(screen, R.id.myGrossText));

		screen.findViewById(R.id.inviting_clients_main_reward).performClick();
		InvitingClientsOtherActivity awards = follow(screen, InvitingClientsOtherActivity.class);
		ListView list = (ListView) awards.findViewById(R.id.invite_Awarddetails_listview);
		Backend.await(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals("您的伙伴为您带来2.0元发展奖励。", rowText(list, 1, R.id.awarddetails_view_name));
		assertEquals("剩余2条记录", footer(list, true));
		Backend.await(() -> rows(list) == 12);
		assertEquals("已加载所有12条记录", footer(list, false));
	}

	@Test
	public void inviteButtonOpensTheShareSheetAndSmsCarriesTheInviteLink() throws Exception {
		register("13910000104");
		login("13910000104");
		String code = Constants.user.getInviteNum();
		InvitingClientsActivity screen = open(InvitingClientsActivity.class, new Intent());
		Backend.await(() -> !"0".equals(text(screen, R.id.myGrossText)));

		screen.findViewById(R.id.goinvitBtn).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		GridView grid = (GridView) sheet.findViewById(R.id.share_biaoqing_gridview);
		assertEquals(8, grid.getAdapter().getCount());
		int sms = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("短信".equals(rowText(grid, i, R.id.text)))
				sms = i;
		tap(grid, sms);
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertTrue(send.getStringExtra("sms_body").endsWith("http://www.appvendor.example/apps/" + code + ".html"));
		assertFalse(sheet.isShowing());
	}

	@Test
	public void drawOnTheWheelShowsThePrizeAndTheDrawLogListsIt() throws Exception {
		register("13910000105");
		login("13910000105");
		ChouMoneyActivity screen = open(ChouMoneyActivity.class, lottery(4));
		Backend.await(() -> screen.findViewById(R.id.about_us_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("体验开单抽奖", text(screen, R.id.titV));
		assertEquals("您当前还有1次抽奖机会", text(screen, R.id.chance_s));

		screen.findViewById(R.id.bt_start).performClick();
		assertEquals("幸运女神正在降临中...", text(screen, R.id.bt_start));
		Backend.await(() -> dialog() != null);
		String shown = dialog();

		screen.findViewById(R.id.lotteyLog).performClick();
		myLotteyListActivity log = follow(screen, myLotteyListActivity.class);
		ListView list = (ListView) log.findViewById(R.id.invite_rewardSubsidiary_listview);
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(1, rows(list));
		assertEquals("体验开单抽奖", rowText(list, 1, R.id.reward_subsidiary_view_type));
		String content = null;
		for (String prize : PRIZES.keySet())
			if (rowText(list, 1, R.id.reward_subsidiary_view_content).equals("恭喜您抽奖中得" + prize + " 获得" + prize))
				content = prize;
		assertNotNull(content);
		// the dialog shows the drawn prize's message; a win also tells what comes next
		assertTrue(shown, shown.startsWith(PRIZES.get(content)));
		if (content.equals("谢谢参与"))
			assertEquals("开始抽奖", text(screen, R.id.bt_start));
		else
			assertEquals("抽奖机会已使用完毕", text(screen, R.id.bt_start));
	}

	@Test
	public void drawRulesNoChanceLeftAndTheAccidentLotteryAfterItsDraw() throws Exception {
		register("13910000106");
		login("13910000106");

		// the order lottery gives no chance until an order is paid
		ChouMoneyActivity order = open(ChouMoneyActivity.class, lottery(1));
		Backend.await(() -> order.findViewById(R.id.about_us_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("出单抽奖", text(order, R.id.titV));
		assertEquals("试试手气", text(order, R.id.bt_start));
		order.findViewById(R.id.bt_start).performClick();
		assertEquals("你已经抽过奖了", text(order, R.id.bt_start));

		// the accident lottery asks for its chance first; once drawn it tells the prize to claim
		Backend.post("/app/lottey/lottey.do", "userId", "" + Constants.userId, "lotteyId", "5");
		ChouMoneyActivity accident = open(ChouMoneyActivity.class, lottery(5));
		Backend.await(() -> accident.findViewById(R.id.about_us_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("我要抽奖", text(accident, R.id.bt_start));
		accident.findViewById(R.id.bt_start).performClick();
		Backend.await(() -> dialog() != null && dialog().startsWith("亲，你已经抽中"));
		assertTrue(dialog().endsWith("，马上投保意外险将奖品领回家吧！"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_dialog_btn1).performClick();
		Intent products = shadowOf(accident).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
		assertEquals(4, products.getIntExtra("type", 0));
	}

	@Test
	public void chanceListOpensTheDrawAndTheTrialPageOnceChancesAreUsed() throws Exception {
		register("13910000107");
		login("13910000107");
		LotteyChangeActivity screen = open(LotteyChangeActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.lv_form);
		Backend.await(() -> list.getAdapter() != null);
		assertEquals(2, rows(list));
		assertEquals("体验开单抽奖机会 1次", rowText(list, 1, R.id.wh_tx));
		assertEquals("意外险抽奖机会 1次", rowText(list, 2, R.id.wh_tx));
		tap(list, 2);
		Intent draw = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChouMoneyActivity.class.getName(), draw.getComponent().getClassName());
		assertEquals(5, draw.getIntExtra("id", 0));
		assertTrue(screen.isFinishing());

		screen.findViewById(R.id.publicTitleSave).performClick();
		follow(screen, myLotteyListActivity.class);

		// all chances used: only the trial entry is left, and it opens the trial page
		Backend.post("/app/lottey/lottey.do", "userId", "" + Constants.userId, "lotteyId", "4");
		Backend.post("/app/lottey/lottey.do", "userId", "" + Constants.userId, "lotteyId", "5");
		LotteyChangeActivity used = open(LotteyChangeActivity.class, new Intent());
		ListView left = (ListView) used.findViewById(R.id.lv_form);
		Backend.await(() -> left.getAdapter() != null);
		assertEquals(1, rows(left));
		assertEquals("体验开单抽奖机会 1次", rowText(left, 1, R.id.wh_tx));
		tap(left, 1);
		Intent trial = shadowOf(used).getNextStartedActivity();
		assertEquals(LotteryIntroductoryPageWapActivity.class.getName(), trial.getComponent().getClassName());
		assertEquals(Constants.appUrl + "/app/lottey/returnExperiencePage.do?userId=" + Constants.userId,
				trial.getStringExtra("url"));
	}

	@Test
	public void introductionPageShowsItsPictureAndOpensTheProductUntilDrawn() throws Exception {
		register("13910000108");
		login("13910000108");
		LotteryIntroductoryPageActivity page = open(LotteryIntroductoryPageActivity.class, new Intent());
		ImageView picture = (ImageView) page.findViewById(R.id.lottery_main_imgview);
		// the served picture replaces the layout's placeholder
		Backend.await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.zz_img).getVisibility());

		page.findViewById(R.id.btnPay).performClick();
		Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent product = shadowOf(page).getNextStartedActivity();
		assertEquals(InsuranceWapActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903&userId=" + Constants.userId,
				product.getStringExtra("url"));

		Backend.post("/app/lottey/lottey.do", "userId", "" + Constants.userId, "lotteyId", "4");
		page.findViewById(R.id.btnPay).performClick();
		Backend.await(() -> dialog() != null);
		assertTrue(dialog().startsWith("您明明都体验过了"));
	}

	@Test
	public void introductionWapPageButtonDoesTheSameThroughTheBridge() throws Exception {
		register("13910000109");
		login("13910000109");
		String url = Constants.appUrl + "/app/lottey/returnExperiencePage.do?userId=" + Constants.userId;
		LotteryIntroductoryPageWapActivity page = open(LotteryIntroductoryPageWapActivity.class,
				new Intent().putExtra("url", url));
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.pay_wap_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the page's button calls wxb.btnListener() (no page script runs under Robolectric)
		LotteryIntroductoryPageWapImpl bridge = (LotteryIntroductoryPageWapImpl) shadowOf(web).getJavascriptInterface("wxb");
		bridge.btnListener();
		Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent product = shadowOf(page).getNextStartedActivity();
		assertEquals(InsuranceWapActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1001903, product.getIntExtra("id", 0));
	}

	@Test
	public void drawLogWithoutDrawsShowsItsEmptyView() throws Exception {
		register("13910000110");
		login("13910000110");
		myLotteyListActivity log = open(myLotteyListActivity.class, new Intent());
		Backend.await(() -> log.findViewById(R.id.loadcontro).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, log.findViewById(R.id.mytiyonglist_empty).getVisibility());
	}

}
