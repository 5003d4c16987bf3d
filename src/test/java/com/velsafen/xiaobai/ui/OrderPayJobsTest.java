package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.framework.util.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.BaseBean;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.CommonServer;
import com.velsafen.xiaobai.param.UserParamInfo;
import com.velsafen.xiaobai.wap.impl.OrderManagementWapImpl;
import com.velsafen.xiaobai.wap.impl.PublicWapImpl;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 订单与支付：订单列表、订单详情和回执、订单页的 JS 桥、支付 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayJobsTest {
	private static final long DAY = 86400000L;

	@Before
	public void setUp() throws Exception {
		Constants.userId = -1;
		Constants.user = null;
		Constants.vInfo = null;
		OrderListActivity.currentStatus = 0;
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
		LogUtil.isDebug = false;
		Constants.userId = -1;
		Constants.user = null;
		Constants.vInfo = null;
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** 注册并登录（直接问服务器），用户放进 Constants，返回 userId */
	private static int loginAs(String mobile) throws Exception {
		Backend.register(mobile, "pass99");
		JsonObject p = json(Backend.post("/app/user/login.do", "mobile", mobile, "password", "pass99", "isEnc", "1"))
				.getAsJsonArray("param").get(0).getAsJsonObject();
		int id = p.getAsJsonArray("user").get(0).getAsJsonObject().get("id").getAsInt();
		UserParamInfo user = new UserParamInfo();
		user.setUserId(id);
		user.setMobile(mobile);
		Constants.user = user;
		Constants.userId = id;
		return id;
	}

	/** 确认订单页提交的字段：投保人 name 和一个被保人（女儿），起保日 start，30 元 */
	private static String[] form(int userId, String name, long start, String... more) {
		String insured = "[{\"idtype\":0,\"sex\":1,\"birthday\":\"2010-05-06\",\"email\":\"\",\"mobile\":\"13900000002\","
				+ "\"idNum\":\"440101201005060022\",\"idtypeName\":\"身份证\",\"name\":\"" + name + "女儿\",\"idTypeId\":1,\"isReship\":3}]";
		String[] f = { "userId", "" + userId, "sellId", "1001903", "name", name, "sex", "0", "mobile", "13900000001",
				"birthday", "1980-01-01", "email", "a@b.cn", "idNum", "440101198001010011", "idtype", "0", "idtypeid", "1",
				"startTime", "" + start, "endTime", "" + (start + 365 * DAY), "sumMoney", "30.0", "moneyType", "0",
				"reship", "6", "phType", "1", "isGroup", "0", "insUserList", insured };
		String[] all = Arrays.copyOf(f, f.length + more.length);
		System.arraycopy(more, 0, all, f.length, more.length);
		return all;
	}

	/** 在服务器上下一张未确认的订单（insuranced.do），返回订单号 */
	private static int order(int userId, String name, long start) throws Exception {
		return json(Backend.post("/app/order/insuranced.do", form(userId, name, start, "orderStatus", "0")))
				.getAsJsonArray("param").get(0).getAsJsonObject().get("orderId").getAsInt();
	}

	/** 下单并确认（updateInsuranced.do，待支付，配送方式 postageId），返回订单号 */
	private static int confirmedOrder(int userId, String name, long start, int postageId) throws Exception {
		int id = order(userId, name, start);
		Backend.post("/app/order/updateInsuranced.do", form(userId, name, start, "orderId", "" + id, "orderStatus", "1",
				"postageId", "" + postageId));
		return id;
	}

	/** 证件类型存进本地库（首页启动时 CommonServer 做的） */
	private static void loadIdTypes() throws Exception {
		final boolean[] done = { false };
		new CommonServer(RuntimeEnvironment.getApplication(), (ok, rows) -> done[0] = ok);
		Backend.await(() -> done[0]);
	}

	/** 支付页（确认订单页打开它时带的内容） */
	private static PayWapActivity payPage(int orderId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayWapActivity.class).putExtra("url", Constants.payUrl)
				.putExtra("subject", "综合意外险").putExtra("sumMoney", 30.0).putExtra("body", "综合意外险")
				.putExtra("id", "" + orderId);
		return Robolectric.buildActivity(PayWapActivity.class, i).setup().get();
	}

	/** 支付页报支付成功后打开的订单详情（等被保人和回执都答完） */
	private static OrderDetailActivity detailFromPayPage(int orderId) throws Exception {
		PayWapActivity pay = payPage(orderId);
		((PayWapActivity.Wxb) bridge(pay)).success("支付成功");
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, awaitNext(pay)).setup().get();
		Backend.await(() -> d.findViewById(R.id.order_detail_layout_postageRl).getVisibility() == View.VISIBLE
				&& "(1人)".equals(text(d, R.id.tv_insnum)));
		return d;
	}

	/** 点支付：产品先要同意协议，协议页关闭（页面调 wxb.colse）后继续支付 */
	private static void payAfterAgreement(OrderDetailActivity d) throws Exception {
		assertTrue(d.findViewById(R.id.bt_play).performClick());
		Intent agreement = shadowOf(d).getNextStartedActivity();
		assertEquals(Constants.webLink + "/proinfo/agreementPage.do?appc=1", agreement.getStringExtra("url"));
		PublicWapActivity page = Robolectric.buildActivity(PublicWapActivity.class, agreement).setup().get();
		((PublicWapImpl) bridge(page)).colse();
		shadowOf(d).receiveResult(agreement, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** 订单页（订单列表点订单时打开的那样） */
	private static OrderManagementWapActivity orderPage(int orderId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderManagementWapActivity.class).putExtra("url",
				Constants.webLink + "/proinfo/findOrder.do?oid=" + orderId + "&isApp=true&ao=true");
		return Robolectric.buildActivity(OrderManagementWapActivity.class, i).setup().get();
	}

	/** 应用的调试日志（LogUtil，tag qjp）里有 text */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	/** 订单页里的链接被点开（WebViewClient.shouldOverrideUrlLoading） */
	private static void follow(Activity a, String url) {
		WebView web = (WebView) a.findViewById(R.id.pay_wap_view);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.pay_wap_view)).getLastLoadedUrl();
	}

	/** 等出现新的提示，返回其文字 */
	private static String awaitTip(int before) throws Exception {
		Backend.await(() -> ShadowToast.shownToastCount() > before);
		return tip();
	}

	/** 页面上的 JS 桥 wxb */
	private static Object bridge(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.pay_wap_view)).getJavascriptInterface("wxb");
	}

	/** 等 a 打开下一个界面，返回其 Intent */
	private static Intent awaitNext(final Activity a) throws Exception {
		Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** 最近一次提示里的文字 */
	private static String tip() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		if (toast.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** 在选择列表里点名字为 name 的一项 */
	private static void pick(final ListView list, final String name) throws Exception {
		Backend.await(() -> position(list, name) >= 0);
		int p = position(list, name);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (name.equals(((BaseBean) list.getAdapter().getItem(i)).getName()))
				return i;
		return -1;
	}

	private static void setStatus(int userId, int orderId, int status) throws Exception {
		Backend.post("/app/order/updateOrder.do", "userId", "" + userId, "orderId", "" + orderId, "orderstatus", "" + status);
	}

	private static int statusOf(int orderId) throws Exception {
		return json(Backend.post("/app/order/detail.do", "orderId", "" + orderId)).get("orderStatus").getAsInt();
	}

	/** 列表里 position 那一行（含列表头）的视图 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int orders(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 最近弹出的确认框（ConfrimDialog）里点右边或左边的按钮 */
	private static void confirm(boolean right) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(right ? R.id.confirm_dialog_btn1 : R.id.confirm_dialog_btn2).performClick());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_context_tv)).getText().toString();
	}

	@Test
	public void orderListPagesCancelsAndOpensTheOrderPage() throws Exception {
		int userId = loginAs("15709090001");
		long start = System.currentTimeMillis() + 2 * DAY;
		int[] ids = new int[12];
		for (int i = 0; i < ids.length; i++)
			ids[i] = order(userId, "张" + i, start);
		setStatus(userId, ids[0], 2);

		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		Backend.await(() -> orders(list) == 10);
		// 进行中 11 张，新下的在前；第一页 10 张，底部告诉还剩几张
		int top = list.getHeaderViewsCount();
		assertEquals("投保人：张11", text(row(list, top), R.id.tv_user_name));
		ViewGroup footer = (ViewGroup) ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
		assertEquals("剩余1个订单", ((TextView) footer.getChildAt(1)).getText().toString());
		assertTrue(footer.performClick());
		Backend.await(() -> orders(list) == 11);
		assertEquals("投保人：张1", text(row(list, top + 10), R.id.tv_user_name));
		assertEquals("已加载所有11个订单", ((TextView) footer.getChildAt(1)).getText().toString());
		// 订单变动的通知：从第一页重新取
		a.sendBroadcast(new Intent("com.velsafen.xiaobai.orderinfo"));
		Backend.await(() -> orders(list) == 10);

		// 长按第二张订单，确认取消：这一张从列表里拿掉，服务器上成了已取消
		View second = row(list, top + 1);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, second, top + 1, top + 1));
		assertEquals("是否确认取消该订单？", dialogText());
		confirm(true);
		assertEquals(9, orders(list));
		assertEquals("投保人：张9", text(row(list, top + 1), R.id.tv_user_name));
		Backend.await(() -> statusOf(ids[10]) == 4);

		// 已完成页签只有完成的那张
		a.findViewById(R.id.rb_over).performClick();
		Backend.await(() -> orders(list) == 1);
		assertEquals("投保人：张0", text(row(list, top), R.id.tv_user_name));

		// 点订单：取订单详情后打开订单页
		list.performItemClick(row(list, top), top, top);
		Intent next = awaitNext(a);
		assertEquals(OrderManagementWapActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").startsWith(Constants.webLink + "/proinfo/findOrder.do?oid=" + ids[0] + "&isApp=true&ao=true"));
	}

	@Test
	public void orderListWithoutAUserAsksNothingAndShowsNoOrders() throws Exception {
		int before = Backend.server.getRequests(Constants.postOrder);
		ActivityController<OrderListActivity> screen = Robolectric.buildActivity(OrderListActivity.class).setup();
		OrderListActivity a = screen.get();
		Backend.await(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_form).getVisibility());
		// 订单列表没有去取
		assertEquals(before, Backend.server.getRequests(Constants.postOrder));
		// 关掉页面后，订单变动的广播不再送到它
		Intent changed = new Intent("com.velsafen.xiaobai.orderinfo");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(changed));
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(changed));
	}

	@Test
	public void paidOrderDetailShowsInsuredAndReceiptAndSavesTheAddress() throws Exception {
		int userId = loginAs("15709090002");
		loadIdTypes();
		final int id = confirmedOrder(userId, "李明", System.currentTimeMillis() + 2 * DAY, 1);
		Backend.server.issue(id);

		// 支付页上页面报支付成功：取订单，打开订单详情
		PayWapActivity pay = payPage(id);
		((PayWapActivity.Wxb) bridge(pay)).success("支付成功");
		Intent detailIntent = awaitNext(pay);
		assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals(id, Constants.vInfo.getOrderId());

		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup();
		final OrderDetailActivity d = c.get();
		assertEquals("李明", text(d, R.id.etName));
		assertEquals("综合意外险", text(d, R.id.product_nameTxt));
		assertEquals("保单已生效", text(d, R.id.tv_status));
		Backend.await(() -> "(1人)".equals(text(d, R.id.tv_insnum)));
		ViewGroup insured = (ViewGroup) d.findViewById(R.id.ll_insurance_user_form_insured);
		assertEquals("李明女儿", text(insured, R.id.etName1));
		assertEquals("￥30.0", text(d, R.id.tv_actual_payment));
		// 回执：快递 10 元，还没填，从支付来时直接打开填写页
		Intent receiptIntent = awaitNext(d);
		assertEquals("￥10.0(快递)", text(d, R.id.order_detail_postageValue));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bt_write_receipt_info).getVisibility());
		assertEquals(AddReceiptActivity.class.getName(), receiptIntent.getComponent().getClassName());

		AddReceiptActivity r = Robolectric.buildActivity(AddReceiptActivity.class, receiptIntent).setup().get();
		assertEquals("快递10.0元", text(r, R.id.add_receipt_LogisticsInfo));
		((EditText) r.findViewById(R.id.add_receipt_name)).setText("李明");
		((EditText) r.findViewById(R.id.add_receipt_phone)).setText("1234");
		((EditText) r.findViewById(R.id.add_receipt_address)).setText("天河路 1 号");
		assertTrue(r.findViewById(R.id.bt_save).performClick());
		assertEquals("电话号码格式不正确！", tip());
		((EditText) r.findViewById(R.id.add_receipt_phone)).setText("17712345678");
		assertTrue(r.findViewById(R.id.bt_save).performClick());
		assertEquals("请选择配送城市！", tip());
		((EditText) r.findViewById(R.id.add_receipt_phone)).setText("13900000009");
		assertTrue(r.findViewById(R.id.bt_save).performClick());
		assertEquals("请选择配送城市！", tip());

		// 选地区：广东 → 广州 → 天河区
		assertTrue(r.findViewById(R.id.addReceipt_AreaType).performClick());
		Intent areaIntent = shadowOf(r).getNextStartedActivity();
		ChoiceAreaActivity area = Robolectric.buildActivity(ChoiceAreaActivity.class, areaIntent).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.country_lvcountry);
		pick(areas, "广东");
		pick(areas, "广州");
		pick(areas, "天河区");
		assertTrue(area.isFinishing());
		shadowOf(r).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		assertEquals("广东 广州 天河区", text(r, R.id.add_receipt_areaText));

		assertTrue(r.findViewById(R.id.bt_save).performClick());
		Backend.await(() -> ShadowDialog.getLatestDialog() instanceof ConfrimDialog);
		confirm(false);
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		// 回到订单详情：回执已填，改为查看回执
		shadowOf(d).receiveResult(receiptIntent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		c.pause().resume();
		Backend.await(() -> d.findViewById(R.id.bt_see_receipt_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.bt_write_receipt_info).getVisibility());
	}

	@Test
	public void unpaidOrderDetailPaysAgainThroughTheAgreement() throws Exception {
		int userId = loginAs("15709090003");
		loadIdTypes();
		int id = confirmedOrder(userId, "王芳", System.currentTimeMillis() + 3 * DAY, 1);

		OrderDetailActivity d = detailFromPayPage(id);
		assertEquals("等待支付", text(d, R.id.tv_status));
		assertEquals("代客户支付", text(d, R.id.bt_play));
		payAfterAgreement(d);
		// 再次提交订单（updateInsuranced.do），然后去支付页
		Intent pay = awaitNext(d);
		assertEquals(PayWapActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(Constants.payUrl, pay.getStringExtra("url"));
		assertEquals("" + id, pay.getStringExtra("id"));
		assertEquals(30.0, pay.getDoubleExtra("sumMoney", 0), 0.001);
		assertTrue(d.isFinishing());

		// 草稿订单先到确认订单页，它再次提交的是同一张订单（insuranced.do 带其订单号）
		int draft = order(userId, "王芳", System.currentTimeMillis() + 3 * DAY);
		PayWapActivity payDraft = payPage(draft);
		((PayWapActivity.Wxb) bridge(payDraft)).success("支付成功");
		OrderDetailActivity dd = Robolectric.buildActivity(OrderDetailActivity.class, awaitNext(payDraft)).setup().get();
		Backend.await(() -> "(1人)".equals(text(dd, R.id.tv_insnum)));
		payAfterAgreement(dd);
		Intent confirm = awaitNext(dd);
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		ConfirmOrderActivity c = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
		Backend.await(() -> c.findViewById(R.id.bootomLine).getVisibility() == View.VISIBLE);
		assertEquals(2, json(Backend.post(Constants.postOrder, "userId", "" + userId, "status", "0"))
				.getAsJsonArray("param").get(0).getAsJsonObject().get("total").getAsInt());
	}

	@Test
	public void expiredOrderCannotBePaidAndIsCancelled() throws Exception {
		int userId = loginAs("15709090004");
		loadIdTypes();
		final int id = confirmedOrder(userId, "赵强", System.currentTimeMillis() - DAY, 1);

		OrderDetailActivity d = detailFromPayPage(id);
		// 取消订单先要确认；点"取消"不取消
		assertTrue(d.findViewById(R.id.bt_cancel).performClick());
		assertEquals("是否确认取消该订单？", dialogText());
		confirm(false);
		assertEquals("等待支付", text(d, R.id.tv_status));

		// 起保日已过：不能再支付，"我知道了"即取消订单
		payAfterAgreement(d);
		assertEquals("亲，抱歉，该订单过期啦~请重新购买。", dialogText());
		confirm(false);
		assertEquals("已取消", text(d, R.id.tv_status));
		assertEquals(View.GONE, d.findViewById(R.id.bt_play).getVisibility());
		Backend.await(() -> statusOf(id) == 4);
	}

	@Test
	public void orderPageBridgeCancelsGoesToPayAndSharesTheOrder() throws Exception {
		int userId = loginAs("15709090005");
		long start = System.currentTimeMillis() + 2 * DAY;
		final int id = confirmedOrder(userId, "孙丽", start, 1);
		final int late = confirmedOrder(userId, "孙丽", start, 1);

		OrderManagementWapActivity a = orderPage(id);
		WebView web = (WebView) a.findViewById(R.id.pay_wap_view);
		assertEquals(a.url, shadowOf(web).getLastLoadedUrl());
		OrderManagementWapImpl wxb = (OrderManagementWapImpl) bridge(a);

		// 页面上取消订单：确认后告诉服务器，重新打开订单页，通知订单列表刷新
		wxb.cancelItem();
		assertEquals("是否确认取消该订单？", dialogText());
		confirm(true);
		Backend.await(() -> statusOf(id) == 4);
		assertTrue(broadcast("com.velsafen.xiaobai.orderinfo"));

		// 去支付页
		wxb.goPayPage(Constants.payUrl);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PublicWapActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(Constants.payUrl, pay.getStringExtra("url"));

		// 分享订单：相对的链接和图片补上主机，分到 QQ
		final int shared = QQShare.shares.size();
		wxb.share("/order/" + id + ".html", "孙丽的投保信息", "点击查看订单详情", "pic/order.png");
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_biaoqing_gridview);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Backend.await(() -> QQShare.shares.size() == shared + 1);
		assertEquals(Constants.webLink + "/order/" + id + ".html", QQShare.shares.get(shared).getString("targetUrl"));
		assertEquals(Constants.staticUrl + "pic/order.png", QQShare.shares.get(shared).getString("imageUrl"));

		// 页面报订单过期："我知道了"取消订单并关掉订单页
		OrderManagementWapActivity b = orderPage(late);
		((OrderManagementWapImpl) bridge(b)).overdue();
		assertEquals("亲，抱歉，该订单过期啦~请重新购买。", dialogText());
		confirm(false);
		assertTrue(b.isFinishing());
		Backend.await(() -> statusOf(late) == 4);
	}

	@Test
	public void payPageLoadsAlipayAndTenpayAndGivesUp() throws Exception {
		int userId = loginAs("15709090006");
		int id = confirmedOrder(userId, "周杰", System.currentTimeMillis() + 2 * DAY, 1);

		PayWapActivity pay = payPage(id);
		assertEquals(Constants.payUrl, loaded(pay));
		PayWapActivity.Wxb wxb = (PayWapActivity.Wxb) bridge(pay);
		// 支付宝、财付通：打开各自的支付页；返回回到选择支付方式
		wxb.alipay();
		assertEquals(Constants.alipay_pay_url + id, loaded(pay));
		assertTrue(pay.findViewById(R.id.bar_left_btn).performClick());
		assertEquals(Constants.payUrl, loaded(pay));
		wxb.cft();
		assertEquals(Constants.cft_pay_url + id, loaded(pay));
		assertTrue(pay.findViewById(R.id.bar_left_btn).performClick());
		assertEquals(Constants.payUrl, loaded(pay));

		// 没付就返回：问是否放弃，"继续支付"留下，"再看看"回到订单
		assertTrue(pay.findViewById(R.id.bar_left_btn).performClick());
		assertEquals("是否确认放弃支付该订单？", dialogText());
		confirm(true);
		assertFalse(pay.isFinishing());
		assertTrue(pay.findViewById(R.id.bar_left_btn).performClick());
		confirm(false);
		assertTrue(pay.isFinishing());
		assertTrue(broadcast("com.velsafen.xiaobai.main.order"));
	}

	@Test
	public void alipayFromTheOrderPageStaysUnpaidUntilTheSdkAnswersPaid() throws Exception {
		int userId = loginAs("15709090007");
		final int id = confirmedOrder(userId, "吴刚", System.currentTimeMillis() + 2 * DAY, 1);
		final OrderManagementWapActivity a = orderPage(id);
		String page = a.url;
		String link = Constants.paysUrl + "alipay/aliPayAPP.do?orderId=" + id + "&isMobile=true";

		// 页面上点支付宝：取支付信息、签名，交给支付宝 SDK；SDK 答未支付，订单页不变
		LogUtil.isDebug = true;
		follow(a, link);
		Backend.await(() -> logged("resultStatus={6001}"));
		assertEquals(page, loaded(a));
		assertEquals(1, statusOf(id));

		// SDK 答已支付（交给它的订单带着服务器的通知地址）：打开回调的订单页
		PayTask.answerNextPaid();
		follow(a, link);
		Backend.await(() -> (Constants.webLink + "/proinfo/findOrder.do?oid=" + id).equals(loaded(a)));
		assertTrue(logged("resultStatus={9000}"));
		assertTrue(logged("notify_url=\"" + Constants.webLink + "/api/handler/alipayAppHandler.do\""));
	}

	@Test
	public void alipayRefusesOverLimitAndCancelledOrdersAndWeChatPayAnswersAsTheSdkDoes() throws Exception {
		int userId = loginAs("15709090008");
		long start = System.currentTimeMillis() + 2 * DAY;
		int big = json(Backend.post("/app/order/insuranced.do", form(userId, "郑和", start, "orderStatus", "0", "sumMoney",
				"6000.0"))).getAsJsonArray("param").get(0).getAsJsonObject().get("orderId").getAsInt();
		int cancelled = confirmedOrder(userId, "郑和", start, 1);
		setStatus(userId, cancelled, 4);

		OrderManagementWapActivity a = orderPage(big);
		follow(a, Constants.paysUrl + "alipay/aliPayAPP.do?orderId=" + big + "&isMobile=true");
		assertEquals("支付被限额了", awaitTip(0));
		int shown = ShadowToast.shownToastCount();
		follow(a, Constants.paysUrl + "alipay/aliPayAPP.do?orderId=" + cancelled + "&isMobile=true");
		assertEquals("订单不存在或已取消", awaitTip(shown));

		// 微信支付：订单号交给微信 SDK；SDK 答未支付，入口按未支付返回，订单页不变
		String page = loaded(a);
		String wxLink = Constants.webLink + "/xbbx/weixinOAuthRedirect.do?scope=base&state=pay&orderId=" + big + "&showwxpaytitle=1";
		follow(a, wxLink);
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertEquals("" + big, WXAPIFactory.payReqs.get(WXAPIFactory.payReqs.size() - 1).extData);
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
		shadowOf(a).receiveResult(wx, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals(page, loaded(a));

		// SDK 答已支付：入口以 100 和订单页返回，订单页打开它
		WXAPIFactory.answerNextPaid();
		follow(a, wxLink);
		wx = shadowOf(a).getNextStartedActivity();
		entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertEquals(100, shadowOf(entry).getResultCode());
		shadowOf(a).receiveResult(wx, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals(Constants.webLink + "/proinfo/findOrder.do?oid=" + big, loaded(a));
	}
}
