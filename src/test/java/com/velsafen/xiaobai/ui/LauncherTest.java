package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.service.WXBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The launcher, found from the manifest's MAIN/LAUNCHER intent as Android finds it, opens with its
 * four tabs (home, orders, news, my); a click on a tab button shows that tab's screen.
 *
 * Under Robolectric the TabHost is a shadow that keeps the tab specs but starts no tab activity,
 * so the test builds the screen from the Intent of the current tab, as LocalActivityManager would.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private WXBService service;

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		// the bound service's XMPP connection must not outlive the test
		service.logout();
		Backend.setGate(false);
	}

	/** The launcher as the home screen starts it; WXBService answers its bindService with its binder. */
	private XiaoBaiActivity startLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		service = Robolectric.buildService(WXBService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WXBService.class), service.new XXBinder());
		Activity launcher = build(launch);
		shadowOf(Looper.getMainLooper()).idle();
		return (XiaoBaiActivity) launcher;
	}

	private static Activity build(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the visible TextViews under a view. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.isShown() && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The Intent the shadowed TabHost holds for its current tab. */
	private static Intent currentTabIntent(TabHost tabs) {
		ShadowTabHost shadow = Shadow.extract(tabs);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	@Test
	public void launcherOpensWithFourTabsAndTabClickShowsItsScreen() throws Exception {
		XiaoBaiActivity launcher = startLauncher();
		// nobody is logged in: the quick SMS log-in opens over it at the start
		assertEquals(SuspendLoginActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		TabHost tabs = launcher.getTabHost();
		assertEquals(Arrays.asList("首页", "订单", "资讯", "新", "我的"),
				texts(launcher.getWindow().getDecorView()));
		ShadowTabHost shadow = Shadow.extract(tabs);
		for (String tag : new String[] { XiaoBaiActivity.TAB_HOME, XiaoBaiActivity.TAB_ORDER,
				XiaoBaiActivity.TAB_FAV, XiaoBaiActivity.TAB_MY })
			assertNotNull(shadow.getSpecByTag(tag));
		assertEquals(XiaoBaiActivity.TAB_HOME, tabs.getCurrentTabTag());
		assertTrue(launcher.findViewById(R.id.home_tab_main).isSelected());

		// each tab button: its tab becomes current, its button selected, and its screen shows
		int[] buttons = { R.id.home_tab_order, R.id.home_tab_fav, R.id.home_tab_my, R.id.home_tab_main };
		String[] tags = { XiaoBaiActivity.TAB_ORDER, XiaoBaiActivity.TAB_FAV, XiaoBaiActivity.TAB_MY,
				XiaoBaiActivity.TAB_HOME };
		Class<?>[] screens = { OrderListActivity.class, ConsultWapActivity.class, MyActivity.class,
				HomeWapActivity.class };
		String[] shown = { "进行中", "小白保险", "关于我们", "小白保险" };
		for (int i = 0; i < buttons.length; i++) {
			launcher.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertTrue(launcher.findViewById(buttons[i]).isSelected());
			assertFalse(launcher.findViewById(buttons[(i + 1) % 4]).isSelected());
			Intent intent = currentTabIntent(tabs);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Activity screen = build(intent);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(texts(screen.getWindow().getDecorView()).contains(shown[i]));
			WebView web = (WebView) screen.findViewById(R.id.pay_wap_view);
			if (web != null) // the web tabs load the page their Intent names
				assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		}
		// the news tab's "新" mark goes once the news tab has been opened
		assertFalse(launcher.findViewById(R.id.toutiao_count_text).isShown());
	}
}
