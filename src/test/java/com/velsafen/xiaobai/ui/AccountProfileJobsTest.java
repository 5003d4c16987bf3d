package com.velsafen.xiaobai.ui;

import static com.velsafen.xiaobai.ui.AccountJobsTest.allText;
import static com.velsafen.xiaobai.ui.AccountJobsTest.click;
import static com.velsafen.xiaobai.ui.AccountJobsTest.content;
import static com.velsafen.xiaobai.ui.AccountJobsTest.dialogAfter;
import static com.velsafen.xiaobai.ui.AccountJobsTest.open;
import static com.velsafen.xiaobai.ui.AccountJobsTest.signIn;
import static com.velsafen.xiaobai.ui.AccountJobsTest.started;
import static com.velsafen.xiaobai.ui.AccountJobsTest.text;
import static com.velsafen.xiaobai.ui.AccountJobsTest.tipAfter;
import static com.velsafen.xiaobai.ui.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.choice.ChoiceBankActivity;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.UserParamInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 账号：个人资料（地区、银行、证件照片）和"我的"页面，经由各自的界面操作 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileJobsTest {

	/** 相册：按 _data 列给出所选图片的文件路径 */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		AccountJobsTest.app = RuntimeEnvironment.getApplication();
		Constants.userId = -1;
		Constants.user = null;
		Constants.userSmarkId = null;
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
	}

	/** 在选择列表里点显示着 name 的那一行（列表由网络应答填入） */
	static void pick(Activity a, final String name) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		Backend.await(() -> row(list, name) >= 0);
		int i = row(list, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	static int row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (allText(adapter.getView(i, null, list)).contains(name))
				return i;
		return -1;
	}

	/** 打开资料页，等它用登录应答刷新完 */
	static UserInfoActivity openProfile() throws Exception {
		final UserInfoActivity a = open(UserInfoActivity.class, null);
		Backend.await(() -> a.findViewById(R.id.contentLine).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void profileSavesNameIdCardAreaBankAndPhoto() throws Exception {
		signIn("13800007101", "abc123");
		final UserInfoActivity a = openProfile();
		assertEquals("13800007101", text(a, R.id.etPhone));
		assertEquals(a.getString(R.string.un_valid_user_title), text(a, R.id.titV));

		type(a, R.id.etName, "李明");
		type(a, R.id.etID, "11010519491231002X");
		type(a, R.id.etEmail, "liming@example.com");

		// 地区：广东 → 广州 → 天河区
		click(a, R.id.tvProvinceCity);
		Intent toArea = started(ChoiceAreaActivity.class);
		ChoiceAreaActivity area = open(ChoiceAreaActivity.class, toArea);
		pick(area, "广东");
		// 城市列表上返回：回到省份列表
		final ListView cities = (ListView) area.findViewById(R.id.country_lvcountry);
		Backend.await(() -> row(cities, "广州") >= 0);
		click(area, R.id.bar_left_btn);
		assertFalse(area.isFinishing());
		pick(area, "广东");
		pick(area, "广州");
		pick(area, "天河区");
		assertTrue(area.isFinishing());
		shadowOf(a).receiveResult(toArea, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		assertEquals("广东 广州", text(a, R.id.tvProvinceCity));

		// 银行
		click(a, R.id.banktypeTxt);
		Intent toBank = started(ChoiceBankActivity.class);
		ChoiceBankActivity bank = open(ChoiceBankActivity.class, toBank);
		pick(bank, "招商银行");
		shadowOf(a).receiveResult(toBank, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
		assertEquals("招商银行", text(a, R.id.banktypeTxt));

		// 证件照片：从相册选
		File pic = new File(a.getCacheDir(), "idcard.jpg");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		Gallery.path = pic.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		click(a, R.id.bt_upload);
		Intent toGallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
		shadowOf(a).receiveResult(toGallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// 右上角"保存"
		String done = content(dialogAfter(() -> click(a, R.id.bar_right_btn)));
		assertTrue(done.startsWith("提交成功！"));

		List<Map<String, Object>> uploads = Backend.server.getUploads();
		Map<String, Object> upload = uploads.get(uploads.size() - 1);
		assertEquals("file", upload.get("field"));
		assertEquals("idcard.jpg", upload.get("fileName"));
		assertEquals(pic.length(), ((Number) upload.get("size")).longValue());

		UserParamInfo stored = new UserDBServer(a).loadUserInfo();
		assertEquals("李明", stored.getUserName());
		assertEquals("11010519491231002X", stored.getIdNum());
		assertEquals(1, stored.getSex());
		assertEquals("liming@example.com", stored.getEmail());
		assertEquals("广东", stored.getProvinceName());
		assertEquals("广州", stored.getCityName());
		assertEquals(4401, stored.getCityId());
		assertEquals("招商银行", stored.getBankName());
		// 服务器的应答：存下的照片路径
		assertEquals(upload.get("stored"), stored.getUserNumPic());

		// 再打开，显示存下的资料
		UserInfoActivity again = openProfile();
		assertEquals("李明", text(again, R.id.etName));
		assertEquals("11010519491231002X", text(again, R.id.etID));
		assertEquals("广东 广州", text(again, R.id.tvProvinceCity));
		assertEquals("招商银行", text(again, R.id.banktypeTxt));
		// 照片从服务器给的路径取回
		ImageView photo = (ImageView) again.findViewById(R.id.userPic);
		Backend.await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(View.GONE, again.findViewById(R.id.loadiPic).getVisibility());
	}

	@Test
	public void profileChecksNameIdCardAndEmailBeforeVerification() throws Exception {
		signIn("13800007102", "abc123");
		final UserInfoActivity a = openProfile();
		final Runnable submit = () -> click(a, R.id.bt_save);
		assertEquals("请填写姓名！", tipAfter(submit));
		type(a, R.id.etName, "Li Ming");
		assertEquals("请填写真实姓名！", tipAfter(submit));
		type(a, R.id.etName, "李明");
		assertEquals("请填写证件号码！", tipAfter(submit));
		type(a, R.id.etID, "110105194912310021");
		assertEquals("请填写正确的身份证号码！", tipAfter(submit));
		// 右上角"保存"也查身份证号
		assertEquals("请填写正确的身份证号码！", tipAfter(() -> click(a, R.id.bar_right_btn)));
		type(a, R.id.etID, "440106199001011235");
		type(a, R.id.etEmail, "liming@");
		assertEquals("请填写正确的邮箱！", tipAfter(submit));
		type(a, R.id.etEmail, "");
		((CheckBox) a.findViewById(R.id.checkBox_auto_login)).setChecked(false);
		assertEquals("请勾选小白保险推广达人协议！", tipAfter(submit));

		// 都对了：提交认证，进入审核中
		a.findViewById(R.id.checkBox_auto_login).performClick();
		assertTrue(content(dialogAfter(submit)).startsWith("提交成功！"));
		assertEquals("正在审核中", text(a, R.id.etStatus));
		UserParamInfo stored = new UserDBServer(a).loadUserInfo();
		assertEquals(0, stored.getStatus());
		assertEquals("440106199001011235", stored.getIdNum());
		assertEquals(0, stored.getSex());
	}

	// ------------------------------------------------------------ "我的"页面

	@Test
	public void myPageShowsTheUserAndLogsOut() throws Exception {
		signIn("13800007103", "abc123");
		MyActivity my = open(MyActivity.class, null);
		// 设置界面占满整个标签页
		View page = (View) my.findViewById(R.id.p_login).getParent(), tab = my.findViewById(android.R.id.content);
		assertEquals(tab.getWidth(), page.getWidth());
		assertEquals(tab.getHeight(), page.getHeight());
		assertEquals("您还不是推广达人", text(my, R.id.userName));
		assertEquals(Constants.userId + "", text(my, R.id.userId));
		assertEquals(View.VISIBLE, my.findViewById(R.id.p_login).getVisibility());

		assertEquals("已成功退出！", tipAfter(() -> click(my, R.id.p_login)));
		assertNull(Constants.user);
		assertEquals(-1, Constants.userId);
		assertEquals("您尚未登录", text(my, R.id.userName));
		assertEquals("", text(my, R.id.userId));
		assertEquals(View.GONE, my.findViewById(R.id.p_login).getVisibility());
		List<Intent> sent = shadowOf(AccountJobsTest.app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.im.logout", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void myPageRowsOpenTheirScreensClearTheCacheAndCheckForUpdates() throws Exception {
		signIn("13800007104", "abc123");
		final MyActivity my = open(MyActivity.class, null);

		click(my, R.id.updatePwd);
		assertNotNull(started(FindPwdOneActivity.class));
		click(my, R.id.xieyi);
		assertEquals(Constants.webLink + "/p/regist_info.html", started(AdInfoActivity.class).getStringExtra("url"));
		click(my, R.id.about);
		AboutUsActivity about = open(AboutUsActivity.class, started(AboutUsActivity.class));
		assertEquals("版本号：Android 1.0", text(about, R.id.version_name));
		click(about, R.id.about_us_content_main4);
		assertTrue(started(PublicWapActivity.class).getStringExtra("url").startsWith("http://mp.weixin.qq.com/"));

		// 清除缓存：网络应答的缓存没了
		DBHelperUtil db = new DBHelperUtil(my);
		db.insertJsCache("http://x/app/a.do", "{\"result\":[]}");
		assertNotNull(db.queryJsCache("http://x/app/a.do"));
		assertEquals("清除缓存成功！", tipAfter(() -> click(my, R.id.cheanCache)));
		assertNull(db.queryJsCache("http://x/app/a.do"));

		// 检查更新：服务器上的版本与本机相同
		assertEquals("已经是最新版本:1.0", tipAfter(() -> click(my, R.id.update)));
	}
}
