package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.util.SystemPrefereUtil;
import com.google.gson.Gson;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.widget.ConfrimDialog;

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
import org.robolectric.shadows.ShadowToast;

/** 账号：登录、短信快捷登录、注册和邀请码、找回密码、登录提示页，经由各自的界面操作 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	static Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Constants.userId = -1;
		Constants.user = null;
		Constants.userSmarkId = null;
		Constants.loginApp = null;
		Constants.insuPlanApp.clear();
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
	}

	// ------------------------------------------------------------ 操作界面的小工具

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 最近一次提示的文字：XiaoBao/CustomToast 的提示放在 tips_msg 里，普通 Toast 直接取文字 */
	static String tip() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** 运行 action，等出现新的提示（网络应答可能还在路上），返回提示文字 */
	static String tipAfter(Runnable action) throws Exception {
		final int before = ShadowToast.shownToastCount();
		action.run();
		Backend.await(() -> ShadowToast.shownToastCount() > before);
		return tip();
	}

	/** 运行 action，等弹出新的确认框 */
	static ConfrimDialog dialogAfter(Runnable action) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		Backend.await(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof ConfrimDialog);
		return (ConfrimDialog) ShadowDialog.getLatestDialog();
	}

	static String content(Dialog d) {
		return ((TextView) d.findViewById(R.id.confirm_dialog_context_tv)).getText().toString();
	}

	/** 右边的按钮（confirm_dialog_btn1） */
	static void right(Dialog d) {
		d.findViewById(R.id.confirm_dialog_btn1).performClick();
	}

	static void left(Dialog d) {
		d.findViewById(R.id.confirm_dialog_btn2).performClick();
	}

	/** 等到某个界面被启动，返回启动它的 Intent（途中启动的其它界面略过） */
	static Intent started(final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		Backend.await(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			return false;
		});
		return found[0];
	}

	/** 注册一个用户并在登录界面登录 */
	static void signIn(String mobile, String password) throws Exception {
		Backend.register(mobile, password);
		final LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_username, mobile);
		type(a, R.id.et_password, password);
		click(a, R.id.bt_login);
		Backend.await(a::isFinishing);
		// 首次登录取回的欢迎消息打开消息页
		started(MsgActivity.class);
	}

	/** 直接向服务器登录，取回用户（做准备用） */
	static UserBaseParam serverUser(String mobile, String password) throws Exception {
		String json = Backend.post("/app/user/login.do", "mobile", mobile, "password", password, "isEnc", "1");
		return new Gson().fromJson(json, UserListParam.class).getParam().getUser().get(0);
	}

	// ------------------------------------------------------------ 登录

	@Test
	public void loginStoresTheUserAndTellsTheApp() throws Exception {
		Backend.register("13800007001", "abc123");
		final LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_username, "13800007001");
		type(a, R.id.et_password, "abc123");
		click(a, R.id.bt_login);
		Backend.await(a::isFinishing);

		assertEquals("13800007001", Constants.user.getMobile());
		assertEquals(Constants.userId, Constants.user.getUserId());
		assertEquals("13800007001", new UserDBServer(app).loadUserInfo().getMobile());
		assertEquals("true", SystemPrefereUtil.getData(app, "autoLogin"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.im.chang.user", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void loginShowsTheTipForEachBadInput() throws Exception {
		Backend.register("13800007002", "abc123");
		final LoginActivity a = open(LoginActivity.class, null);
		final EditText pwd = (EditText) a.findViewById(R.id.et_password);
		// 空的号码：按钮不可按，从键盘的完成键提交
		pwd.setText("abc123");
		assertFalse(a.findViewById(R.id.bt_login).isEnabled());
		assertEquals("请输入手机号码", tipAfter(() -> pwd.onEditorAction(EditorInfo.IME_ACTION_DONE)));
		type(a, R.id.et_username, "1380000");
		assertEquals("请输入正确的手机号码", tipAfter(() -> click(a, R.id.bt_login)));
		type(a, R.id.et_username, "13800007002");
		pwd.setText("");
		assertEquals("请输入密码", tipAfter(() -> pwd.onEditorAction(EditorInfo.IME_ACTION_DONE)));

		pwd.setText("wrong1");
		assertEquals("密码错误", tipAfter(() -> click(a, R.id.bt_login)));
		type(a, R.id.et_username, "13800007999");
		pwd.setText("abc123");
		assertEquals("该手机号尚未注册", tipAfter(() -> click(a, R.id.bt_login)));
		assertNull(Constants.user);
		assertFalse(a.isFinishing());
	}

	// ------------------------------------------------------------ 短信快捷登录

	@Test
	public void quickSmsLoginWithTheCodeTheServerSent() throws Exception {
		final SuspendLoginActivity a = open(SuspendLoginActivity.class, null);
		type(a, R.id.input_phone_et, "13800007003");
		click(a, R.id.verification_get_rl);
		Backend.await(() -> Backend.server.getSmsCode("13800007003") != null);
		type(a, R.id.input_code_et, Backend.server.getSmsCode("13800007003"));
		click(a, R.id.subBtn);
		Backend.await(a::isFinishing);

		assertEquals("13800007003", Constants.user.getMobile());
		assertEquals("13800007003", new UserDBServer(app).loadUserInfo().getMobile());
		assertEquals("true", SystemPrefereUtil.getData(app, "autoLogin"));
	}

	@Test
	public void quickSmsLoginRefusesAWrongCodeAndBadNumbers() throws Exception {
		final SuspendLoginActivity a = open(SuspendLoginActivity.class, null);
		assertEquals("手机号不能为空！", tipAfter(() -> click(a, R.id.verification_get_rl)));
		type(a, R.id.input_phone_et, "2380000");
		assertEquals("手机号格式不正确！", tipAfter(() -> click(a, R.id.verification_get_rl)));

		type(a, R.id.input_phone_et, "13800007004");
		click(a, R.id.verification_get_rl);
		Backend.await(() -> Backend.server.getSmsCode("13800007004") != null);
		assertEquals("验证码不能为空！", tipAfter(() -> click(a, R.id.subBtn)));
		String code = Backend.server.getSmsCode("13800007004");
		type(a, R.id.input_code_et, code.equals("1000") ? "1001" : "1000");
		assertEquals(app.getString(R.string.bad_smsValid), tipAfter(() -> click(a, R.id.subBtn)));
		assertNull(Constants.user);
		assertFalse(a.isFinishing());
	}

	// ------------------------------------------------------------ 注册（带邀请码）

	@Test
	public void registerWithAnInviteCodeThroughSmsAndPassword() throws Exception {
		Backend.register("13800007005", "abc123");
		UserBaseParam parent = serverUser("13800007005", "abc123");

		// 输入邀请码
		final InputInviteCodeActivity invite = open(InputInviteCodeActivity.class, null);
		type(invite, R.id.et_iv_num, parent.getInviteNum());
		click(invite, R.id.bt_invitecode);
		Intent toRegister = started(RegisterActivity.class);
		assertEquals(parent.getId() + "", toRegister.getStringExtra("parentId"));

		// 手机号：没注册过，确认后去收验证码
		final RegisterActivity register = open(RegisterActivity.class, toRegister);
		type(register, R.id.regist_mobile_num, "13800007006");
		ConfrimDialog confirm = dialogAfter(() -> click(register, R.id.bt_next_send_sms_valid_num));
		assertEquals("我们将发送手机验证码到这个号码\n13800007006", content(confirm));
		right(confirm);

		// 验证码：界面打开时已发出短信
		final SmsValidNumActivity sms = open(SmsValidNumActivity.class, started(SmsValidNumActivity.class));
		assertEquals("13800007006", text(sms, R.id.send_mobile_num));
		Backend.await(() -> Backend.server.getSmsCode("13800007006") != null);
		type(sms, R.id.regist_smsvalid_num_input, Backend.server.getSmsCode("13800007006"));
		click(sms, R.id.bt_new_set_passwd);

		// 设密码，完成即登录
		final UpdatePassWordActivity pass = open(UpdatePassWordActivity.class, started(UpdatePassWordActivity.class));
		type(pass, R.id.regist_passwd, "new123");
		click(pass, R.id.bt_new_update_passwd);
		Backend.await(pass::isFinishing);

		assertEquals("13800007006", Constants.user.getMobile());
		assertEquals(4, Constants.user.getStatus());
		assertEquals("true", SystemPrefereUtil.getData(app, "autoLogin"));
		// 新密码能登录，邀请人名下有了这个用户
		assertEquals("13800007006", serverUser("13800007006", "new123").getMobile());
		assertTrue(Backend.post("/app/user/returnInvieLoadRelationship.do", "userId", parent.getId() + "")
				.contains("13800007006"));
	}

	@Test
	public void registerRefusesBadCodesATakenNumberAndWrongCodes() throws Exception {
		Backend.register("13800007007", "abc123");
		// 邀请码不对
		final InputInviteCodeActivity invite = open(InputInviteCodeActivity.class, null);
		assertEquals(app.getString(R.string.ivt_num), tipAfter(() -> click(invite, R.id.bt_invitecode)));
		type(invite, R.id.et_iv_num, "999999");
		assertEquals("邀请码错误，请重新比对再输入", content(dialogAfter(() -> click(invite, R.id.bt_invitecode))));

		// 登录页的注册入口；已注册的号码不能再注册，可去登录
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.registBtn);
		final RegisterActivity register = open(RegisterActivity.class, started(RegisterActivity.class));
		assertEquals("请输入正确的手机号码", tipAfter(() -> {
			type(register, R.id.regist_mobile_num, "138");
			click(register, R.id.bt_next_send_sms_valid_num);
		}));
		// 注册协议
		click(register, R.id.regist_info_btn);
		Intent agreement = started(AdInfoActivity.class);
		assertEquals(Constants.webLink + "/p/regist_info.html", agreement.getStringExtra("url"));
		AdInfoActivity info = open(AdInfoActivity.class, agreement);
		assertEquals(Constants.webLink + "/p/regist_info.html",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.wap_view)).getLastLoadedUrl());

		type(register, R.id.regist_mobile_num, "13800007007");
		ConfrimDialog taken = dialogAfter(() -> click(register, R.id.bt_next_send_sms_valid_num));
		assertEquals("您的手机号码已经注册\n13800007007", content(taken));
		right(taken);
		assertNotNull(started(LoginActivity.class));

		// 验证码错误、过期
		final SmsValidNumActivity sms = open(SmsValidNumActivity.class,
				new Intent(app, SmsValidNumActivity.class).putExtra("mobileNum", "13800007008"));
		Backend.await(() -> Backend.server.getSmsCode("13800007008") != null);
		String code = Backend.server.getSmsCode("13800007008");
		type(sms, R.id.regist_smsvalid_num_input, code.equals("1000") ? "1001" : "1000");
		assertEquals("验证码错误，请重新输入", tipAfter(() -> click(sms, R.id.bt_new_set_passwd)));
		ageSms("13800007008");
		type(sms, R.id.regist_smsvalid_num_input, code);
		assertEquals("验证码已过期，请重新获取", tipAfter(() -> click(sms, R.id.bt_new_set_passwd)));
		assertNull(Constants.user);
	}

	/** 让服务器发出的验证码过期（发送时间改到很久以前） */
	@SuppressWarnings("unchecked")
	static void ageSms(String mobile) throws Exception {
		java.lang.reflect.Field f = Backend.server.getClass().getDeclaredField("sms");
		f.setAccessible(true);
		synchronized (Backend.server) {
			((Map<String, String[]>) f.get(Backend.server)).get(mobile)[1] = "0";
		}
	}

	// ------------------------------------------------------------ 找回密码

	@Test
	public void findPasswordBySmsSetsANewOneAndLogsIn() throws Exception {
		Backend.register("13800007009", "abc123");
		// 登录页的"忘记密码"
		click(open(LoginActivity.class, null), R.id.tv_password_back);
		final FindPwdOneActivity one = open(FindPwdOneActivity.class, started(FindPwdOneActivity.class));
		type(one, R.id.et_mobile_num_check, "13800007009");
		ConfrimDialog confirm = dialogAfter(() -> click(one, R.id.bt_netxt));
		assertTrue(content(confirm).contains("13800007009"));
		right(confirm);

		final FindPwdTwoActivity two = open(FindPwdTwoActivity.class, started(FindPwdTwoActivity.class));
		assertEquals("13800007009", text(two, R.id.phone_number));
		Backend.await(() -> Backend.server.getSmsCode("13800007009") != null);
		type(two, R.id.v_num, Backend.server.getSmsCode("13800007009"));
		click(two, R.id.psw_next);

		final FindPwdThreeActivity three = open(FindPwdThreeActivity.class, started(FindPwdThreeActivity.class));
		// showing the password keeps a text keyboard
		click(three, R.id.show_psw);
		assertEquals(EditorInfo.TYPE_CLASS_TEXT,
				((EditText) three.findViewById(R.id.et_mobile_register_password)).getInputType() & EditorInfo.TYPE_MASK_CLASS);
		type(three, R.id.et_mobile_register_password, "reset9");
		assertEquals(app.getString(R.string.reset_pwd_success),
				tipAfter(() -> click(three, R.id.finish)));

		assertEquals("13800007009", Constants.user.getMobile());
		assertEquals("13800007009", new UserDBServer(app).loadUserInfo().getMobile());
		assertEquals("13800007009", serverUser("13800007009", "reset9").getMobile());
	}

	@Test
	public void findPasswordRefusesAnUnknownNumberAndAWrongCode() throws Exception {
		final FindPwdOneActivity one = open(FindPwdOneActivity.class, null);
		assertEquals("请输入手机号码", tipAfter(() -> click(one, R.id.bt_netxt)));
		type(one, R.id.et_mobile_num_check, "1380000701");
		assertEquals("请输入正确的手机号码", tipAfter(() -> click(one, R.id.bt_netxt)));
		type(one, R.id.et_mobile_num_check, "13800007010");
		ConfrimDialog unknown = dialogAfter(() -> click(one, R.id.bt_netxt));
		assertEquals("该手机号码未注册，请核实！", content(unknown));
		// 左边“马上去注册”
		left(unknown);
		assertNotNull(started(RegisterActivity.class));

		Backend.register("13800007011", "abc123");
		Backend.post("/app/user/findPwd.do", "type", "getSmsNum", "mobile", "13800007011");
		final FindPwdTwoActivity two = open(FindPwdTwoActivity.class,
				new Intent(app, FindPwdTwoActivity.class).putExtra("mobile", "13800007011"));
		type(two, R.id.v_num, "12");
		assertEquals(app.getString(R.string.type_in_check_num_length), tipAfter(() -> click(two, R.id.psw_next)));
		String code = Backend.server.getSmsCode("13800007011");
		type(two, R.id.v_num, code.equals("1000") ? "1001" : "1000");
		assertEquals(app.getString(R.string.reset_pwd_fail), tipAfter(() -> click(two, R.id.psw_next)));

		final FindPwdThreeActivity three = open(FindPwdThreeActivity.class,
				new Intent(app, FindPwdThreeActivity.class).putExtra("mobile", "13800007011"));
		type(three, R.id.et_mobile_register_password, "abc");
		assertEquals(app.getString(R.string.password_length_worng), tipAfter(() -> click(three, R.id.finish)));
		type(three, R.id.et_mobile_register_password, "abc_123");
		assertEquals("密码只能由字母和数字组成", tipAfter(() -> click(three, R.id.finish)));
		assertNull(Constants.user);
	}

	// ------------------------------------------------------------ 需要登录的提示页

	@Test
	public void nonloginPageLeadsToLogin() throws Exception {
		NonloginExceedingActivity a = open(NonloginExceedingActivity.class,
				new Intent(app, NonloginExceedingActivity.class).putExtra("title", "订单"));
		assertEquals("亲，登录以后才能查看你的订单哦！", text(a, R.id.nonlogin_txt));
		click(a, R.id.nonlogin_btn);
		assertNotNull(started(LoginActivity.class));
		assertTrue(a.isFinishing());
	}

	/** 一个界面里所有文字（用于列表的行） */
	static String allText(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(allText(((ViewGroup) v).getChildAt(i))).append(' ');
		return b.toString();
	}
}
