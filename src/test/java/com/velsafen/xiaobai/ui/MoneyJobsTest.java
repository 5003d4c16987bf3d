package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.choice.ChoiceBankActivity;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Money jobs through their screens: commission figures, withdrawing, the withdrawal list, promotion
 * rewards, reward details and bank cards.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Constants.user = null;
		Constants.userId = -1;
		Backend.setGate(false);
	}

	static void register(String mobile) throws Exception {
		Backend.register(mobile, "pass10");
	}

	/** Logs in as LoginActivity stores a login answer. */
	static void login(String mobile) throws Exception {
		String json = Backend.post("/app/user/login.do", "mobile", mobile, "password", "pass10", "isEnc", "1");
		UserBaseParam user = new Gson().fromJson(json, UserListParam.class).getParam().getUser().get(0);
		UserDBServer db = new UserDBServer(RuntimeEnvironment.getApplication());
		Constants.userId = user.getId();
		db.addUserInfo(user);
		Constants.user = db.loadUserInfo();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Builds the screen the activity started last, with the Intent it started it with. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest tip (XiaoBao.showTip puts it in view_tips). */
	static String tip() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** The message of the latest ConfrimDialog. */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.confirm_dialog_context_tv);
		return message == null ? null : message.getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays out the list's rows as the screen would show them. */
	static int rows(ListView list) {
		shadowOf(list).populateItems();
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The footer text of a DropDownListView; clicks it when click is true (the "load more" tap). */
	static String footer(ListView list, boolean click) {
		shadowOf(list).populateItems();
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		ViewGroup content = (ViewGroup) ((ViewGroup) footer).getChildAt(0);
		String text = content.getVisibility() == View.VISIBLE ? ((TextView) content.getChildAt(1)).getText().toString() : "";
		if (click)
			content.performClick();
		return text;
	}

	/** Taps a list row as the person would (position counts the list's header rows). */
	static void tap(AbsListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** A text view of a list row (position counts the list's header rows). */
	static String rowText(AbsListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void returnResult(Activity from, Intent started, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void commissionShowsScoreFiguresAndSendsAnUnsetCardToAddBank() throws Exception {
		register("13910000001");
		login("13910000001");
		CommissionActivity screen = open(CommissionActivity.class, new Intent());
		Backend.await(() -> !text(screen, R.id.use_mybankcardtext).isEmpty());
		// the register gift of 5 yuan arrives as 500 fen
		assertEquals("5.0", text(screen, R.id.total_ty));
		assertEquals("5.0", text(screen, R.id.toMne));
		assertEquals("0.0", text(screen, R.id.cur_m_tx));
		assertEquals("5.0", text(screen, R.id.use_leijimoneytext));
		assertEquals("未设置", text(screen, R.id.use_mybankcardtext));

		// not certified and no card: the withdraw button leads to adding a card first
		screen.findViewById(R.id.tiyong).performClick();
		follow(screen, AddBankActivity.class);
	}

	/** Opens the withdraw screen from the commission screen, once the figures are in. */
	static TiXianActivity openTiXian() throws Exception {
		CommissionActivity commission = open(CommissionActivity.class, new Intent());
		Backend.await(() -> !text(commission, R.id.use_mybankcardtext).isEmpty());
		commission.findViewById(R.id.tiyong).performClick();
		TiXianActivity tixian = follow(commission, TiXianActivity.class);
		Backend.await(() -> tixian.findViewById(R.id.tx_content).getVisibility() == View.VISIBLE);
		return tixian;
	}

	@Test
	public void withdrawWithinTheUsableScoreGoesThroughAndTheFiguresChange() throws Exception {
		register("13910000002");
		login("13910000002");
		// a card added, then certified and approved (the stand-in has no reviewer)
		Backend.post("/app/bank/addBank.do", "userId", "" + Constants.userId, "bankTypeId", "1", "bankName",
				"中国工商银行", "bankIdNum", "6222020200001234");
		Backend.server.review("13910000002", 1, 1);

		TiXianActivity tixian = openTiXian();
		assertEquals("今天还可以提款3次", text(tixian, R.id.tikuantitle));
		((EditText) tixian.findViewById(R.id.tx_money_ed)).setText("2");
		assertEquals("0.0元", text(tixian, R.id.commissionctext));
		assertTrue(tixian.findViewById(R.id.tjbbtn).isEnabled());
		tixian.findViewById(R.id.tjbbtn).performClick();
		Backend.await(() -> "处理完毕".equals(tip()));
		assertTrue(tixian.isFinishing());

		CommissionActivity again = open(CommissionActivity.class, new Intent());
		Backend.await(() -> "3.0".equals(text(again, R.id.toMne)));
		assertEquals("5.0", text(again, R.id.total_ty));
		assertEquals("2.0", text(again, R.id.cur_m_tx));
		assertEquals("审核成功", text(again, R.id.use_mybankcardtext));
	}

	@Test
	public void withdrawShowsItsTipForAnOverOrEmptyOrMalformedAmountAndWithoutACard() throws Exception {
		register("13910000003");
		Backend.server.review("13910000003", 1, -1);
		login("13910000003");
		TiXianActivity tixian = openTiXian();
		EditText amount = (EditText) tixian.findViewById(R.id.tx_money_ed);
		View submit = tixian.findViewById(R.id.tjbbtn);

		// nothing typed
		submit.performClick();
		idle();
		assertEquals("请填写提现金额！", tip());

		// over the usable 5 yuan
		amount.setText("6");
		assertEquals("本次提现最大金额5.0元", text(tixian, R.id.realExtracttxt));
		assertFalse(submit.isEnabled());

		// cents are taken as typed
		amount.setText("1.13");
		assertEquals("1.13元", text(tixian, R.id.realExtracttxt));

		// not a number
		amount.setText("1.2.3");
		assertEquals("0.0元", text(tixian, R.id.realExtracttxt));
		assertFalse(submit.isEnabled());

		// a good amount, but no bank card yet
		amount.setText("1");
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertEquals("您尚未设置银行卡，先设置银行卡后来再来吧！", dialog());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_dialog_btn1).performClick();
		follow(tixian, AddBankActivity.class);
	}

	@Test
	public void withdrawalListPagesOnTheFooterTap() throws Exception {
		register("13910000004");
		for (int i = 0; i < 12; i++)
			Backend.server.addCash("13910000004", 3.5, "2014-06-" + (10 + i));
		login("13910000004");
		MyTiYongListActivity screen = open(MyTiYongListActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.lv_form);
		Backend.await(() -> rows(list) == 10);
		assertEquals("处理成功", rowText(list, 1, R.id.status));
		assertEquals("3.5", rowText(list, 1, R.id.money));
		assertEquals("2014年06月21日", rowText(list, 1, R.id.tj_time));
		assertEquals("点击加载更多", footer(list, true));
		Backend.await(() -> rows(list) == 12);
		assertEquals("没有更多记录了", footer(list, false));

		tap(list, 12);
		assertTrue(dialog().endsWith("实际提取:\t\t3.5元"));
	}

	@Test
	public void promotionRewardsListTheProductsAndATapOpensTheProductPage() throws Exception {
		register("13910000005");
		login("13910000005");
		TiYongListActivity screen = open(TiYongListActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.lv_form);
		Backend.await(() -> list.getAdapter() != null && rows(list) > 0);
		String name = rowText(list, 1, R.id.name);
		assertFalse(name.isEmpty());
		assertTrue(rowText(list, 1, R.id.tyo).endsWith("%"));

		tap(list, 1);
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent product = shadowOf(screen).getNextStartedActivity();
		assertEquals(InsuranceWapActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=" + product.getIntExtra("id", 0)
				+ "&userId=" + Constants.userId, product.getStringExtra("url"));
	}

	@Test
	public void rewardDetailsListTheRewardsWithPaging() throws Exception {
		register("13910000006");
		for (int i = 0; i < 11; i++)
			Backend.server.addAward("13910000006", 5, 1.5);
		login("13910000006");
		CommissionActivity commission = open(CommissionActivity.class, new Intent());
		commission.findViewById(R.id.theRewardSubsidiarytxt).performClick();
		RewardSubsidiaryActivity screen = follow(commission, RewardSubsidiaryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.invite_rewardSubsidiary_listview);
		Backend.await(() -> list.getAdapter() != null && rows(list) == 10);
		// the register gift comes first
		assertEquals("现金红包", rowText(list, 1, R.id.reward_subsidiary_view_type));
		assertEquals("您新注册成为小白用户,小白送您5.0元现金红包。", rowText(list, 1, R.id.reward_subsidiary_view_content));
		assertEquals("发展奖励", rowText(list, 2, R.id.reward_subsidiary_view_type));
		assertEquals("剩余2条记录", footer(list, true));
		Backend.await(() -> rows(list) == 12);
		assertEquals("已加载所有12条记录", footer(list, false));
	}

	/**
	 * Takes a photo for the card through SelectPicActivity, as the camera would; with recreated, the
	 * screen is rebuilt (as on rotation) while the camera is open.
	 */
	static void takePhoto(AddBankActivity addBank, int button, boolean recreated) throws Exception {
		addBank.findViewById(button).performClick();
		Intent pick = shadowOf(addBank).getNextStartedActivity();
		ActivityController<SelectPicActivity> screen = Robolectric.buildActivity(SelectPicActivity.class, pick).setup();
		SelectPicActivity select = screen.get();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0); // 拍照
		Intent camera = shadowOf(select).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the picture where the app asked (the file's name in the app's picture folder)
		try (OutputStream photo = new FileOutputStream(new File(Constants.wxbPicFile, out.getLastPathSegment()))) {
			photo.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		}
		if (recreated) {
			select = screen.recreate().get();
			shadowOf(select).callOnActivityResult(1, Activity.RESULT_OK, null); // 1: the camera's request
		} else {
			shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		}
		returnResult(addBank, pick, select);
	}

	@Test
	public void addBankCardWithBankAreaNumberAndPhotosThenTheListShowsIt() throws Exception {
		register("13910000007");
		login("13910000007");
		MyBankListActivity banks = open(MyBankListActivity.class, new Intent());
		Backend.await(() -> text(banks, R.id.tiyong_list_addbankfoot).startsWith("提示:提现银行卡必须是在中国大陆开户的银行储蓄卡"));
		banks.findViewById(R.id.conliaddbankinfo).performClick();
		Intent add = shadowOf(banks).getNextStartedActivity();
		AddBankActivity addBank = open(AddBankActivity.class, add);

		((EditText) addBank.findViewById(R.id.etBankUserName)).setText("李明");
		((EditText) addBank.findViewById(R.id.etBankUserIdNum)).setText("11010519491231002X");

		addBank.findViewById(R.id.banktypeTxt).performClick();
		Intent pickBank = shadowOf(addBank).getNextStartedActivity();
		ChoiceBankActivity choiceBank = open(ChoiceBankActivity.class, pickBank);
		ListView bankList = (ListView) choiceBank.findViewById(R.id.country_lvcountry);
		Backend.await(() -> bankList.getAdapter() != null);
		tap(bankList, 0);
		String bankName = shadowOf(choiceBank).getResultIntent().getStringExtra("BankTypeName");
		returnResult(addBank, pickBank, choiceBank);
		assertEquals(bankName, text(addBank, R.id.banktypeTxt));

		addBank.findViewById(R.id.bankAreaType).performClick();
		Intent pickArea = shadowOf(addBank).getNextStartedActivity();
		ChoiceAreaActivity choiceArea = open(ChoiceAreaActivity.class, pickArea);
		ListView areaList = (ListView) choiceArea.findViewById(R.id.country_lvcountry);
		Backend.await(() -> areaList.getAdapter() != null);
		tap(areaList, 0); // 北京
		Backend.await(() -> text(choiceArea, R.id.titV).equals(choiceArea.getString(R.string.choice_city_title)));
		tap(areaList, 0); // 北京
		Backend.await(() -> text(choiceArea, R.id.titV).equals(choiceArea.getString(R.string.choice_area_title)));
		tap(areaList, 0); // 东城区
		returnResult(addBank, pickArea, choiceArea);
		assertEquals("北京 北京 东城区", text(addBank, R.id.etBankArea));

		((EditText) addBank.findViewById(R.id.etBankBrance)).setText("北京东城 支行");
		((EditText) addBank.findViewById(R.id.etBankID)).setText("6222020200005678");
		takePhoto(addBank, R.id.clickopencapture, false);
		takePhoto(addBank, R.id.clickopencapture2, true);
		assertEquals(View.VISIBLE, addBank.findViewById(R.id.imageViewBewrite).getVisibility());

		int before = Backend.server.getUploads().size();
		addBank.findViewById(R.id.bt_save).performClick();
		Backend.await(() -> dialog() != null);
		assertEquals("您的银行卡已经提交成功，我们将在1-2个工作日内完成审核并通知您！", dialog());
		List<Map<String, Object>> uploads = Backend.server.getUploads();
		assertEquals(before + 2, uploads.size());
		assertEquals("idCardx", uploads.get(before).get("field"));
		assertEquals("idCardy", uploads.get(before + 1).get("field"));
		assertEquals(8, ((Number) uploads.get(before).get("size")).intValue());

		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_dialog_btn2).performClick(); // 我知道了
		returnResult(banks, add, addBank);
		ListView list = (ListView) banks.findViewById(R.id.lv_form);
		Backend.await(() -> list.getAdapter() != null && rows(list) == 1);
		assertEquals("您尾号5678的银行卡正在审核中,请耐心等待......", rowText(list, 1, R.id.wh_tx));

		// a card whose review failed: the list still lays out its row
		Backend.server.review("13910000007", 1, 2);
		ListView failed = (ListView) open(MyBankListActivity.class, new Intent()).findViewById(R.id.lv_form);
		Backend.await(() -> failed.getAdapter() != null && rows(failed) == 1);
		assertEquals("您尾号5678的银行卡审核未通过!", rowText(failed, 1, R.id.wh_tx));
		TextView failedText = (TextView) failed.getAdapter().getView(1, null, failed).findViewById(R.id.wh_tx);
		assertEquals(0xffff6503, failedText.getCurrentTextColor());
	}

	@Test
	public void addBankShowsItsTipForABadNameOrIdNumberOrNoBank() throws Exception {
		register("13910000008");
		login("13910000008");
		AddBankActivity addBank = open(AddBankActivity.class, new Intent());
		View save = addBank.findViewById(R.id.bt_save);
		EditText name = (EditText) addBank.findViewById(R.id.etBankUserName);
		EditText idNum = (EditText) addBank.findViewById(R.id.etBankUserIdNum);

		name.setText("李");
		save.performClick();
		idle();
		assertEquals("亲，姓名填错啦！", tip());

		name.setText("李明");
		idNum.setText("110105194912310021");
		save.performClick();
		idle();
		assertEquals("亲，身份证填错啦！", tip());

		idNum.setText("11010519491231002X");
		save.performClick();
		idle();
		assertEquals("请选择开户银行！", tip());
	}
}
