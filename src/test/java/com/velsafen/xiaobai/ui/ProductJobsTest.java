package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.EnsureShowParam;
import com.velsafen.xiaobai.param.SearchProductParam;
import com.velsafen.xiaobai.view.AdvistViewFlow;
import com.velsafen.xiaobai.wap.impl.WxbPenatesInsuranceImpl;
import com.velsafen.xiaobai.widget.FavListWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 产品和购买：原生首页、产品列表（排序、筛选、分页、收藏列表）、产品页桥接 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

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

	/** 同 Backend.await，但每轮让主线程的时钟走 50 毫秒（列表在 300 毫秒后才显示） */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** 通过登录界面登录 */
	static void login(String mobile) throws Exception {
		login(mobile, new Intent());
	}

	/** 用打开登录界面的 Intent 登录 */
	static LoginActivity login(String mobile, Intent intent) throws Exception {
		Backend.register(mobile, "abc123");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(mobile);
		((EditText) a.findViewById(R.id.et_password)).setText("abc123");
		a.findViewById(R.id.bt_login).performClick();
		Backend.await(a::isFinishing);
		// 新用户有一条欢迎消息，登录后打开消息界面
		Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MsgActivity.class.getName(), next(a).getComponent().getClassName());
		return a;
	}

	static Intent next(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull(it);
		return it;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 界面树里文字为 text 的 TextView */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** 列表里的产品行（不含头、尾和筛选行），按显示顺序取名字 */
	static List<String> productNames(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.getTag() instanceof SearchProductParam)
				names.add(text(row, R.id.tv_form_name));
		}
		return names;
	}

	/** 列表（含头尾）里文字为 text 的 TextView */
	static TextView findInList(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView t = findText(list.getAdapter().getView(i, null, list), text);
			if (t != null)
				return t;
		}
		return null;
	}

	/** 第一个产品行的位置 */
	static int firstProduct(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list).getTag() instanceof SearchProductParam)
				return i;
		return -1;
	}

	/** 最近一次提示（XiaoBao 的自定义 toast）里的文字 */
	static String tip() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** 首页点第 position 个入口，按它发出的 Intent 打开产品列表，等第一页回来 */
	static ProductListActivity openList(int position) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.my_main_gridview)).performItemClick(null, position, 0);
		final ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, next(home)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		await(() -> list.getVisibility() == View.VISIBLE || a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return a;
	}

	/** 点一下，等到列表重新显示 */
	static void clickAndReload(Activity a, View v) throws Exception {
		final int before = Backend.server.getRequests(Constants.postProductList);
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		final View empty = a.findViewById(R.id.empty);
		assertTrue(v.performClick());
		await(() -> Backend.server.getRequests(Constants.postProductList) > before
				&& (list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE));
	}

	@Test
	public void homeShowsTheAdsAndItsEntriesGoWhereTheCodeSends() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final AdvistViewFlow flow = (AdvistViewFlow) home.findViewById(R.id.viewflow);
		await(() -> flow.getChildCount() > 0);
		// 图片都取到后广告栏才显示（取代“加载中”）
		await(() -> flow.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.loadcontro).getVisibility());

		// 显示中的第一张广告是产品页：在 WebView 里打开
		int shown = flow.getCurrentScreen();
		// 显示的是取到的图片，不是布局里的默认图
		assertEquals(-1, shadowOf(((ImageView) flow.getChildAt(shown).findViewById(R.id.imgView)).getDrawable())
				.getCreatedFromResId());
		flow.getChildAt(shown).findViewById(R.id.imgView).performClick();
		Intent ad = next(home);
		assertEquals(InsuranceWapActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("意外险", ad.getStringExtra("title"));
		assertTrue(ad.getStringExtra("url").endsWith("/proinfo/detail.do?isApp=1&productId=1001903"));
		// 第二张是注册：未登录时去注册
		flow.getChildAt(shown + 1).findViewById(R.id.imgView).performClick();
		assertEquals(RegisterActivity.class.getName(), next(home).getComponent().getClassName());
		// 首页只拦返回键，音量键照常
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// 入口：国内旅游险进产品列表，客户资料未登录时进提示页
		GridView grid = (GridView) home.findViewById(R.id.my_main_gridview);
		assertEquals(11, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent list = next(home);
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("type", 0));
		home.findViewById(R.id.my_special_gridview_3).performClick();
		Intent nonLogin = next(home);
		assertEquals(NonloginExceedingActivity.class.getName(), nonLogin.getComponent().getClassName());
		assertEquals("客户资料信息", nonLogin.getStringExtra("title"));
	}

	@Test
	public void productListShowsTheProductsSortsAndOpensOne() throws Exception {
		// 首页第 4 个入口：意外险
		ProductListActivity a = openList(3);
		ListView list = (ListView) a.findViewById(R.id.lv_form);
		FavListWidget widget = (FavListWidget) a.findViewById(R.id.favId);
		assertEquals("意外险", text(a.findViewById(R.id.favId), R.id.titV));
		assertEquals(Arrays.asList("综合意外险"), productNames(list));
		int at = firstProduct(list);
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("￥30", text(row, R.id.tv_form_price));
		assertEquals("120", text(row, R.id.iv_num));
		// 复用的行绑定到没有保障项的产品时，不留上一个产品的保障项
		LinearLayout items = (LinearLayout) row.findViewById(R.id.ll_Insurance_price);
		assertEquals(2, items.getChildCount());
		SearchProductParam product = (SearchProductParam) row.getTag();
		product.setEnsureShowList(new ArrayList<EnsureShowParam>());
		assertSame(row, list.getAdapter().getView(at, row, list));
		assertEquals(0, items.getChildCount());

		// 价格：先降序，再点一次升序；销量：降序且不再按价格
		clickAndReload(a, a.findViewById(R.id.tv_tabs_price));
		assertEquals("desc", widget.getParam().get("price"));
		clickAndReload(a, a.findViewById(R.id.tv_tabs_price));
		assertEquals("asc", widget.getParam().get("price"));
		clickAndReload(a, a.findViewById(R.id.tv_tabs_pop));
		assertEquals("desc", widget.getParam().get("sellNum"));
		assertNull(widget.getParam().get("price"));
		assertEquals(Arrays.asList("综合意外险"), productNames(list));

		// 点产品：产品详情页
		at = firstProduct(list);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent detail = next(a);
		assertEquals(InsuranceWapActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903", detail.getStringExtra("url"));
		assertEquals(1001903, detail.getIntExtra("id", 0));
		assertEquals("logo/yw.png", detail.getStringExtra("logo"));
	}

	@Test
	public void filterDialogTakesItsValuesFromInitSearchAndNarrowsTheList() throws Exception {
		// 首页第 1 个入口：国内旅游险
		ProductListActivity a = openList(0);
		ListView list = (ListView) a.findViewById(R.id.lv_form);
		assertEquals(Arrays.asList("综合意外险"), productNames(list));

		a.findViewById(R.id.publicTitleSave).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final View content = dialog.getWindow().getDecorView();
		await(() -> findText(content, "示例财险") != null);
		assertNotNull(findText(content, "示例人寿"));
		// 只选示例财险：这一类里没有它的产品
		findText(content, "示例财险").performClick();
		clickAndReload(a, findText(content, "确定"));
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
		assertTrue(productNames(list).isEmpty());

		// 再加选示例人寿：产品回来
		a.findViewById(R.id.publicTitleSave).performClick();
		final View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		await(() -> findText(again, "示例人寿") != null);
		findText(again, "示例人寿").performClick();
		clickAndReload(a, findText(again, "确定"));
		assertEquals(Arrays.asList("综合意外险"), productNames(list));
	}

	@Test
	public void searchListShowsTheFiltersInTheListAndStopsPagingAtTheEnd() throws Exception {
		// 首页第 7 个入口：家财险，列表带筛选行
		ProductListActivity a = openList(6);
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		await(() -> findInList(list, "示例人寿") != null);
		assertEquals(Arrays.asList("家庭财产险"), productNames(list));
		assertEquals(View.GONE, a.findViewById(R.id.publicTitleSave).getVisibility());

		// 底部：已全部加载，再点不再请求
		TextView footer = findInList(list, "已加载所有1个产品");
		assertNotNull(footer);
		int before = Backend.server.getRequests(Constants.postProductList);
		((View) footer.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, Backend.server.getRequests(Constants.postProductList));

		// 列表里的筛选：点示例人寿立即重查，家庭财产险属示例财险，列表只剩筛选行
		clickAndReload(a, findInList(list, "示例人寿"));
		assertEquals(0, productNames(list).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_emptyLine).getVisibility());

		// 筛选行取不到（网络断了）时，列表照样给出产品
		FavListWidget widget = new FavListWidget(a, Robolectric.buildAttributeSet().build());
		widget.setUrl(Constants.appUrl + Constants.postProductList);
		widget.setParam(new HashMap<String, Object>(Collections.singletonMap("search", (Object) true)));
		Constants.appUrl = "http://127.0.0.1:1";
		widget.loadData(false);
		final ListView products = (ListView) widget.findViewById(R.id.lv_form);
		await(() -> products.getVisibility() == View.VISIBLE);
		assertTrue(productNames(products).contains("家庭财产险"));
	}

	/** 从产品列表点第一个产品，按它发出的 Intent 打开产品页 */
	static InsuranceWapActivity openProduct() throws Exception {
		ProductListActivity list = openList(3);
		ListView lv = (ListView) list.findViewById(R.id.lv_form);
		int at = firstProduct(lv);
		lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
		return Robolectric.buildActivity(InsuranceWapActivity.class, next(list)).setup().get();
	}

	@Test
	public void productPageBridgeHandsOverTheLoginFavouritesAndShares() throws Exception {
		login("13880080001");
		InsuranceWapActivity a = openProduct();
		WebView web = a.mwebview;
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903&userId=" + Constants.userId,
				shadowOf(web).getLastLoadedUrl());
		WxbPenatesInsuranceImpl wxb = (WxbPenatesInsuranceImpl) shadowOf(web).getJavascriptInterface("wxb");

		// 页面要登录信息
		wxb.detailPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setLoginInfo('" + Constants.userId + "','4','','13880080001','"
				+ Constants.user.getInviteNum() + "','0')", shadowOf(web).getLastLoadedUrl());

		// 收藏列表：收藏模式的 FavListWidget（app 里没有界面放它，这里按布局属性建一个），跟着收藏广播重查
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.plB_isFav, "true").build();
		final FavListWidget favs = new FavListWidget(a, attrs);
		final ListView favList = (ListView) favs.findViewById(R.id.lv_form);
		assertEquals(View.VISIBLE, favs.findViewById(R.id.empty).getVisibility());

		// 收藏：fav.do add，提示并记入本地库，收藏列表里出现该产品
		wxb.setFavId("1001903");
		wxb.fav(true);
		await(() -> favList.getVisibility() == View.VISIBLE && productNames(favList).size() > 0);
		assertEquals("收藏成功", tip());
		assertTrue(new DBHelperUtil(a).isFavInfo(1001903, 0));
		assertEquals(Arrays.asList("综合意外险"), productNames(favList));

		// 取消收藏：收藏列表为空
		wxb.fav(false);
		await(() -> favs.findViewById(R.id.empty).getVisibility() == View.VISIBLE && productNames(favList).isEmpty());
		assertFalse(new DBHelperUtil(a).isFavInfo(1001903, 0));

		// 分享：页面给的分享内容，选短信发出产品链接
		wxb.setShare("综合意外险", "推荐一款意外险", "", "", "p");
		wxb.goShare();
		shadowOf(Looper.getMainLooper()).idle();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		GridView targets = (GridView) sheet.findViewById(R.id.share_biaoqing_gridview);
		int sms = -1;
		for (int i = 0; i < targets.getAdapter().getCount(); i++)
			if (findText(targets.getAdapter().getView(i, null, targets), "短信") != null)
				sms = i;
		targets.performItemClick(targets.getAdapter().getView(sms, null, targets), sms, sms);
		Intent send = next(a);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("推荐一款意外险 " + Constants.webLink + "/p/" + Constants.userId + "/list/1001903.html",
				send.getStringExtra("sms_body"));
	}

	@Test
	public void productPageWithoutLoginSendsFavouritesToLogin() throws Exception {
		InsuranceWapActivity a = openProduct();
		WebView web = a.mwebview;
		assertEquals(Constants.webLink + "/proinfo/detail.do?isApp=1&productId=1001903", shadowOf(web).getLastLoadedUrl());
		WxbPenatesInsuranceImpl wxb = (WxbPenatesInsuranceImpl) shadowOf(web).getJavascriptInterface("wxb");
		wxb.detailPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setLoginInfo(0,-1,'','','',0)", shadowOf(web).getLastLoadedUrl());

		int before = Backend.server.getRequests(Constants.postFav);
		wxb.setFavId("1001903");
		wxb.fav(true);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(before, Backend.server.getRequests(Constants.postFav));

		// 页面叫登录：登录后把登录信息交给页面
		wxb.login();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toLogin = next(a);
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
		LoginActivity login = login("13880080002", toLogin);
		shadowOf(a).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setLoginInfo('" + Constants.userId + "','4','','13880080002','"
				+ Constants.user.getInviteNum() + "','0')", shadowOf(web).getLastLoadedUrl());
	}
}
