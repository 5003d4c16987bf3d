package com.velsafen.xiaobai.ui;

import static com.velsafen.xiaobai.ui.ProductJobsTest.await;
import static com.velsafen.xiaobai.ui.ProductJobsTest.findText;
import static com.velsafen.xiaobai.ui.ProductJobsTest.login;
import static com.velsafen.xiaobai.ui.ProductJobsTest.next;
import static com.velsafen.xiaobai.ui.ProductJobsTest.openProduct;
import static com.velsafen.xiaobai.ui.ProductJobsTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.ContractInfo;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.choice.ChoiceContactsActivity;
import com.velsafen.xiaobai.db.ContractDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.wap.impl.WxbPenatesInsuranceImpl;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 客户（列表、添加、修改、删除、选被保人）、确认订单、团体投保 */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrderJobsTest {
	static final String ID_CARD = "110101199003074514";

	@Before
	public void setUp() throws Exception {
		Constants.userId = -1;
		Constants.user = null;
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 最近的确认框里点文字为 button 的按钮 */
	static void press(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		findText(dialog.getWindow().getDecorView(), button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.confirm_dialog_context_tv)).getText().toString();
	}

	/** 网页里的链接 goto_xxx 打开的原生界面 */
	static Intent route(String token) {
		Intent page = new Intent().putExtra("url", Constants.webLink + "/" + token);
		InsuranceWapActivity wap = Robolectric.buildActivity(InsuranceWapActivity.class, page).setup().get();
		return next(wap);
	}

	/** 首页“客户资料”打开客户列表，等它取完 */
	static ContactsListActivity openContacts() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.my_special_gridview_3).performClick();
		final ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class, next(home)).setup().get();
		await(() -> contactList(a).getAdapter() != null);
		return a;
	}

	static ListView contactList(Activity a) {
		return (ListView) a.findViewById(R.id.country_lvcountry);
	}

	static String contactName(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** 客户列表点第 i 个客户，打开修改页并等资料取回 */
	static AddContactsActivity openContact(ContactsListActivity contacts, int i) throws Exception {
		ListView list = contactList(contacts);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		final AddContactsActivity a = Robolectric
				.buildActivity(AddContactsActivity.class, shadowOf(contacts).getNextStartedActivityForResult().intent)
				.setup().get();
		await(() -> a.findViewById(R.id.button).getVisibility() == View.VISIBLE);
		return a;
	}

	/** 结束的界面把结果交回给打开它的界面 */
	static void handBack(Activity from, Activity to, Intent sent) {
		ShadowActivity shadow = shadowOf(from);
		shadowOf(to).receiveResult(sent, shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void customersAreListedAddedEditedAndDeleted() throws Exception {
		login("13880081001");
		final ContactsListActivity contacts = openContacts();
		assertEquals(0, contactList(contacts).getAdapter().getCount());

		// 添加客户：身份证号填出生日期和性别
		final AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, route("goto_add_custom"))
				.setup().get();
		type(add, R.id.etName, "李明");
		type(add, R.id.etPhone, "13912345678");
		type(add, R.id.etID, ID_CARD);
		type(add, R.id.etEmail, "liming@example.com");
		assertEquals("19900307", ((TextView) add.findViewById(R.id.tvDayOfBirth)).getText().toString());
		add.findViewById(R.id.bt_save).performClick();
		await(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// 重新打开客户列表：有李明
		final ContactsListActivity list = openContacts();
		assertEquals(1, contactList(list).getAdapter().getCount());
		assertEquals("李明", contactName(contactList(list), 0));

		// 修改：资料带出来，改名后确认覆盖，回到列表显示新名字
		final AddContactsActivity edit = openContact(list, 0);
		assertEquals("李明", ((TextView) edit.findViewById(R.id.etName)).getText().toString());
		assertEquals("13912345678", ((TextView) edit.findViewById(R.id.etPhone)).getText().toString());
		assertEquals("身份证", ((TextView) edit.findViewById(R.id.tvIDType)).getText().toString());
		type(edit, R.id.etName, "李明华");
		edit.findViewById(R.id.bt_save).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("客户已经存在，是否覆盖？", dialogText());
		press("是");
		await(edit::isFinishing);
		handBack(edit, list, edit.getIntent());
		await(() -> "李明华".equals(contactName(contactList(list), 0)));

		// 删除：确认后提示删除成功，关掉后回到列表，客户没了
		final AddContactsActivity del = openContact(list, 0);
		del.findViewById(R.id.to_custemr).performClick();
		assertEquals("是否删除该联系人？", dialogText());
		press("确定");
		await(() -> "删除成功".equals(dialogText()));
		press("我知道了");
		assertTrue(del.isFinishing());
		handBack(del, list, del.getIntent());
		await(() -> contactList(list).getAdapter().getCount() == 0);
	}

	@Test
	public void addingACustomerChecksTheFields() throws Exception {
		// 未登录：去登录
		AddContactsActivity out = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
		out.findViewById(R.id.bt_save).performClick();
		assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

		login("13880081002");
		openContacts();
		AddContactsActivity a = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
		String[][] cases = { { "", "", "", "", "姓名必填，且必须是中文、字母或者空格！" },
				{ "李", "", "", "", "亲，您的名字输入可能有误！" },
				{ "李明", "1391234", "", "", "您填写的手机号码有误，请核实！" },
				{ "李明", "13912345678", "110101199003074515", "", "请填写正确的身份证号码！" },
				{ "李明", "13912345678", ID_CARD, "liming@", "请填写正确的邮箱！" } };
		int before = Backend.server.getRequests("/app/linkman/addLinkMan.do");
		for (String[] c : cases) {
			type(a, R.id.etName, c[0]);
			type(a, R.id.etPhone, c[1]);
			type(a, R.id.etID, c[2]);
			type(a, R.id.etEmail, c[3]);
			a.findViewById(R.id.bt_save).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[4], tip());
		}
		assertFalse(a.isFinishing());
		assertEquals(before, Backend.server.getRequests("/app/linkman/addLinkMan.do"));
	}

	/** 服务器上添加一个客户（准备数据） */
	static void addCustomer(String name, String idCard) throws Exception {
		Backend.post("/app/linkman/addLinkMan.do", "id", "-1", "userId", "" + Constants.userId, "name", name, "sex", "0",
				"mobile", "13912345678", "email", "", "birthday", "19900307", "idCardNum", idCard, "idCardTypeId", "1");
	}

	@Test
	public void choosingContactsHandsTheInsuredBackToTheProductPage() throws Exception {
		login("13880081003");
		addCustomer("王芳", "440106198506150025");
		InsuranceWapActivity page = openProduct();
		WxbPenatesInsuranceImpl wxb = (WxbPenatesInsuranceImpl) shadowOf(page.mwebview).getJavascriptInterface("wxb");
		wxb.selectContacts();
		Intent sent = shadowOf(page).getNextStartedActivityForResult().intent;
		final ChoiceContactsActivity choice = Robolectric.buildActivity(ChoiceContactsActivity.class, sent).setup().get();
		final ListView list = contactList(choice);
		await(() -> list.getAdapter() != null);
		assertEquals("王芳", contactName(list, 0));
		// 下载的联系人存进本地库，重新载入或下次下载失败时从本地库读
		List<ContractInfo> saved = new ContractDBServer(choice).queryAllContractInfo();
		assertEquals(1, saved.size());
		assertEquals("王芳", saved.get(0).getName());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(choice.isFinishing());
		assertEquals(1, Constants.vInfo.getUserList().size());

		handBack(choice, page, sent);
		String js = shadowOf(page.mwebview).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:setContactsInfo([{"));
		assertTrue(js, js.contains("\"name\":\"王芳\"") && js.contains("\"idNum\":\"440106198506150025\""));
		assertEquals(0, Constants.vInfo.getUserList().size());
	}

	/** 投保单：投保人即登录用户，被保人由通讯录选来（像订单详情带到确认订单时那样） */
	static void fillOrder(int sellId) throws Exception {
		addCustomer("王芳", "440106198506150025");
		final ChoiceContactsActivity choice = Robolectric.buildActivity(ChoiceContactsActivity.class).setup().get();
		Constants.vInfo = new OrderInfo();
		final ListView list = contactList(choice);
		await(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderInfo o = Constants.vInfo;
		o.setSellId(sellId);
		o.setProductName("综合意外险");
		o.setConditContent("一年期");
		o.setMoney(30.0);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 6);
		o.setStartTime(start);
		o.setEndTime(end);
		o.setName("李明");
		o.setMobile("13912345678");
		o.setIdType(0);
		o.setIdTypeId(1);
		o.setIdTypeName("身份证");
		o.setIdNum(ID_CARD.toLowerCase());
		o.setBirthday("19900307");
		o.setEmail("");
	}

	@Test
	public void confirmOrderShowsTheOrderAndSubmitGoesOnToPay() throws Exception {
		login("13880081004");
		fillOrder(1001903);
		final ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
		await(() -> a.findViewById(R.id.bootomLine).getVisibility() == View.VISIBLE);
		assertEquals("综合意外险", ((TextView) a.findViewById(R.id.product_nameTxt)).getText().toString());
		assertEquals("1人)", ((TextView) a.findViewById(R.id.tv_insnum)).getText().toString());
		assertEquals("￥30.00", ((TextView) a.findViewById(R.id.tv_actual_payment)).getText().toString());
		assertEquals(ID_CARD, ((TextView) a.findViewById(R.id.etID)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tv_insure_endtime_choice)).getText().toString().endsWith("24时"));
		assertNotNull(findText(a.findViewById(R.id.ll_insurance_user_form_insured), "王芳"));

		// 未勾投保声明：提示
		a.findViewById(R.id.bt_confirm_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请阅读投保声明并打勾！", tip());

		// 勾上后提交：带订单号去支付页
		((CheckBox) a.findViewById(R.id.cb_check_read_insurance_statement)).setChecked(true);
		a.findViewById(R.id.bt_confirm_sure).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = next(a);
		assertEquals(PayWapActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(Constants.payUrl, pay.getStringExtra("url"));
		assertEquals("综合意外险", pay.getStringExtra("subject"));
		assertTrue(pay.getStringExtra("id").matches("\\d+"));
	}

	@Test
	public void confirmOrderWantsALogisticsChoiceWhenMailed() throws Exception {
		login("13880081005");
		fillOrder(1001903);
		final ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
		await(() -> a.findViewById(R.id.bootomLine).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.confirm_order_other_ll_need).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) a.findViewById(R.id.cb_check_read_insurance_statement)).setChecked(true);
		int before = Backend.server.getRequests(Constants.postUpdateInsuranced);
		a.findViewById(R.id.bt_confirm_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择物流方式！", tip());
		assertEquals(before, Backend.server.getRequests(Constants.postUpdateInsuranced));

		// 选快递：邮费算进合计，提交后去支付
		a.findViewById(R.id.confirm_order_other_ll_need).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "快递  ￥10.0").performClick();
		assertEquals("￥10.0", ((TextView) a.findViewById(R.id.tv_postageValue)).getText().toString());
		assertEquals("￥40.0", ((TextView) a.findViewById(R.id.tv_totalValue)).getText().toString());
		a.findViewById(R.id.bt_confirm_sure).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PayWapActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void groupInsuranceOffersACallToTheConsultant() throws Exception {
		GroupInsuranceActivity a = Robolectric.buildActivity(GroupInsuranceActivity.class, route("goto_group_insurance"))
				.setup().get();
		assertEquals("团体投保", ((TextView) a.findViewById(R.id.titV)).getText().toString());
		a.findViewById(R.id.group_insurance_consult_phone).performClick();
		assertEquals("呼叫   000-00000000", dialogText());
		press("呼叫");
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}
}
