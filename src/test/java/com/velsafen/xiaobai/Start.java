package com.velsafen.xiaobai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.SmackImpl;
import com.velsafen.xiaobai.service.WXBService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import server.BackendServer;

/**
 * Starts the app in its host, Robolectric: the activity of the manifest's MAIN/LAUNCHER intent, with
 * the backend replacement on loopback and prosody (127.0.0.1:5222, domain localhost) as its hosts.
 * Prints the texts on the screen and writes target/start.png. The request gate stays closed.
 *
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Not named *Test, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// the hosts, not the request gate: it stays closed
		Backend.pointAt(BackendServer.start(0));
		Constants.vbPort = 5222;
		SmackImpl.VB_SERVER_NAME = "localhost";

		// the launcher as the home screen finds it
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());

		// bindService reaches WXBService as on a device
		WXBService service = Robolectric.buildService(WXBService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WXBService.class), service.new XXBinder());
		Activity launcher = build(launch).setup().get();

		// Robolectric's TabHost starts no tab activity: start the current tab's screen and put its
		// content into the tab content, as LocalActivityManager does (its content, not its decor view,
		// which would draw a status bar of its own here)
		if (launcher instanceof TabActivity) {
			ShadowTabHost tabs = Shadow.extract(((TabActivity) launcher).getTabHost());
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
			Activity tab = build(spec.getContentAsIntent()).create().start().postCreate(null).resume().get();
			View content = tab.findViewById(android.R.id.content);
			((ViewGroup) content.getParent()).removeView(content);
			((ViewGroup) launcher.findViewById(android.R.id.tabcontent)).addView(content,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		for (int i = 0; i < 20; i++) { // let the requests (stopped at the gate) finish
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View v = launcher.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
		System.out.println("texts on the screen:");
		printTexts(v);
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: target/start.png");
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
