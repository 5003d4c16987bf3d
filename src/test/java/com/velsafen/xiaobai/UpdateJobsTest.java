package com.velsafen.xiaobai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.ui.MyActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.ui.XiaoBaiActivity;
import com.velsafen.xiaobai.widget.ConfrimWidget;
import com.velsafen.xiaobai.wap.impl.BaseWapImpl;
import com.velsafen.xiaobai.widget.DownloadWidget;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * App update from the settings tab ("我的" → 检查更新): version.do with a newer version offers the
 * update (ConfrimWidget and a notification), 马上更新 downloads the APK from the backend
 * replacement into the DownloadWidget, and installAPK checks the file's MD5 and its signature
 * before it hands the file to the installer.
 *
 * The APK served is the app's own package as the build's aapt step makes it (target/app.ap_): a
 * real APK of com.velsafen.xiaobai, unsigned. Robolectric's PackageManager parses the downloaded
 * copy for real, but can collect no certificates (neither can it from a signed APK: its StrictJarFile
 * needs native zip code), so with GET_SIGNATURES it answers null and the check refuses the file.
 * To get past the signature check the second test tells Robolectric's PackageManager, through its
 * setPackageArchiveInfo, what the platform would report for the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
	private static final File APK = new File("target/app.ap_");
	private static final String OFFER = "修复了若干问题";

	private Application app;
	private Object oldVersion;
	private WXBService service;
	private MyActivity my;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Backend.start();
		Backend.server.serveFile("/apk/xiaobai2.apk", APK);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// the bound service's XMPP connection must not outlive the test
		if (service != null)
			service.logout();
		if (oldVersion != null)
			Backend.server.setVersion(castMap(oldVersion));
		Backend.setGate(false);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	/** The launcher as the home screen starts it, then its "我的" tab (built from the tab's Intent). */
	private MyActivity openMyTab() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		service = Robolectric.buildService(WXBService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WXBService.class),
				service.new XXBinder());
		XiaoBaiActivity launcher = Robolectric.buildActivity(XiaoBaiActivity.class, launch).setup().get();
		// the launcher's task is the one on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = launcher.getComponentName();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));
		launcher.findViewById(R.id.home_tab_my).performClick();
		TabHost tabs = launcher.getTabHost();
		ShadowTabHost shadow = Shadow.extract(tabs);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getCurrentTabSpec());
		MyActivity my = Robolectric.buildActivity(MyActivity.class, spec.getContentAsIntent()).setup().get();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return my;
	}

	private void serverVersion(int version, String md5) {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("version", version);
		v.put("versionName", version + ".0");
		v.put("appUrl", "apk/xiaobai2.apk");
		v.put("fixBug", OFFER);
		v.put("md5", md5);
		Object old = Backend.server.setVersion(v);
		if (oldVersion == null)
			oldVersion = old;
	}

	private static String md5(File f) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private File downloaded() {
		return new File(Constants.wxbFile, "wxb_down.apk");
	}

	/** 检查更新 → the offer (ConfrimWidget) → 马上更新 → the download, up to the dialog installAPK shows or the installer. */
	private Intent updateNow() throws Exception {
		my.findViewById(R.id.update).performClick();
		final Intent[] offer = new Intent[1];
		Backend.await(() -> (offer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ConfrimWidget.class.getName(), offer[0].getComponent().getClassName());
		ConfrimWidget confirm = Robolectric.buildActivity(ConfrimWidget.class, offer[0]).setup().get();
		assertEquals(OFFER, ((TextView) confirm.findViewById(R.id.confirm_dialog_context_tv)).getText().toString());
		assertEquals("马上更新", ((TextView) confirm.findViewById(R.id.confirm_dialog_btn1)).getText().toString());
		confirm.findViewById(R.id.confirm_dialog_btn1).performClick();
		assertTrue(confirm.isFinishing());
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof DownloadWidget);
		// the download ends in the installer or in the "damaged file" dialog
		final Intent[] install = new Intent[1];
		Backend.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
				|| ShadowDialog.getLatestDialog() != progress);
		return install[0];
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndAnUnsignedApkRefused() throws Exception {
		my = openMyTab();
		serverVersion(2, md5(APK));
		Intent install = updateNow();
		// the notification tells of the update too
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "应用更新".equals(n.tickerText)));
		// the whole file came from the backend replacement and its MD5 matches
		assertTrue(Arrays.equals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(downloaded().toPath())));
		// the package manager reads the file as the app's package, but finds no certificates: no install
		PackageManager pm = app.getPackageManager();
		assertEquals(app.getPackageName(), pm.getPackageArchiveInfo(downloaded().getPath(), 0).packageName);
		assertNull(pm.getPackageArchiveInfo(downloaded().getPath(), PackageManager.GET_SIGNATURES));
		assertNull(install);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("下载的文件已经受损了，无法安装，\n是否重新升级！", text(refused, R.id.confirm_dialog_context_tv));
		assertEquals("重新更新", text(refused, R.id.confirm_dialog_btn1));
	}

	@Test
	public void wrongMd5OrSignatureStopsTheInstallAndACurrentVersionOffersNothing() throws Exception {
		my = openMyTab();
		// the version the app has: nothing offered, only the tip
		serverVersion(1, md5(APK));
		my.findViewById(R.id.update).performClick();
		Backend.await(() -> "已经是最新版本:1.0".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// the installed app signed with one key; what the platform reports for the download
		Signature ours = new Signature(new byte[] { 1, 2, 3, 4 });
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { ours };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { ours };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);

		serverVersion(2, "0123456789abcdef0123456789abcdef");
		assertNull("a wrong MD5 stops it", updateNow());

		serverVersion(2, md5(APK));
		Intent install = updateNow();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + downloaded().getPath(), install.getDataString());

		archive.signatures = new Signature[] { new Signature(new byte[] { 9, 9 }) };
		assertNull("another signature stops it", updateNow());
	}

	/** A page asks through the "wxb" bridge (as its script would) and hears the answer as a javascript: call. */
	private static void ask(WebView web, Runnable call, String answer) throws Exception {
		web.loadUrl("about:blank");
		call.run();
		Backend.await(() -> answer.equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void pagesAskForTheVersionAndHearTheAnswer() throws Exception {
		WapActivity page = Robolectric.buildActivity(WapActivity.class,
				new Intent(app, WapActivity.class).putExtra("url", Constants.webLink + "/p/regist_info.html"))
				.setup().get();
		WebView web = (WebView) page.findViewById(R.id.pay_wap_view);
		BaseWapImpl wxb = (BaseWapImpl) shadowOf(web).getJavascriptInterface("wxb");

		serverVersion(2, md5(APK));
		ask(web, wxb::isUpdateForJs, "javascript:isUpdateResult('true')");
		ask(web, wxb::isUpdate, "javascript:setLoginInfo(1)");
		ask(web, wxb::getUpdate, "javascript:gotoUpdate()");
		ask(web, () -> wxb.isSetUpdate("true"), "javascript:setLoginInfo(1)");

		serverVersion(1, md5(APK));
		ask(web, wxb::isUpdateForJs, "javascript:isUpdateResult('false')");
		// isUpdate with nothing newer sends the favourites broadcast and closes the page
		wxb.isUpdate();
		Backend.await(page::isFinishing);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.velsafen.xiaobai.main.success.fav".equals(i.getAction())));
	}
}
