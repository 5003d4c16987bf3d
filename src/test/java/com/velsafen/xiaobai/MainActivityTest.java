package com.velsafen.xiaobai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lib.analytics.mtj.MtjAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String NOTICE = "{\"msg_id\":\"m1\",\"rom_type\":2,\"n_title\":\"标题\","
			+ "\"n_content\":\"内容\",\"n_extras\":\"{\\\"k\\\":\\\"v\\\"}\"}";

	/** 记录 Flutter 端收到的回答 */
	static class Answer implements MethodChannel.Result {
		Object success;
		String errorCode;

		@Override
		public void success(Object result) {
			success = result;
		}

		@Override
		public void error(String errorCode, String errorMessage, Object errorDetails) {
			this.errorCode = errorCode;
		}
	}

	@Before
	public void clearEvents() {
		MtjAgent.events.clear();
	}

	private static void waitNotify() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void assertNotifyclick(MethodCall call) {
		assertEquals("notifyclick", call.method);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("msgId", "m1");
		expected.put("whichPushSDK", "2");
		expected.put("title", "标题");
		expected.put("content", "内容");
		expected.put("extras", "{\"k\":\"v\"}");
		assertEquals(expected, call.arguments);
	}

	private static Answer call(MainActivity activity, String method, Object arguments) {
		Answer answer = new Answer();
		activity.getFlutterView().send("app-native-android", new MethodCall(method, arguments), answer);
		return answer;
	}

	@Test
	public void notificationIntentSendsNotifyclick() {
		// 启动 Intent 的 data URI
		MainActivity byUri = Robolectric.buildActivity(MainActivity.class,
				new Intent().setData(Uri.parse(NOTICE))).create().get();
		waitNotify();
		assertEquals(1, byUri.channel.invoked.size());
		assertNotifyclick(byUri.channel.invoked.get(0));

		// 之后到达的 Intent 的 JMessageExtra
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.newIntent(new Intent().putExtra("JMessageExtra", NOTICE));
		waitNotify();
		assertEquals(1, controller.get().channel.invoked.size());
		assertNotifyclick(controller.get().channel.invoked.get(0));
	}

	@Test
	public void textThatIsNotJsonSendsNothing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("JMessageExtra", "not json")).create().get();
		waitNotify();
		assertTrue(activity.channel.invoked.isEmpty());
	}

	@Test
	public void backDesktopMovesTaskBack() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Answer answer = call(activity, "app-native-android-back-desktop", null);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(true, answer.success);
	}

	@Test
	public void paymentWxH5OpensUrlOrAnswers500() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
		assertEquals(true, call(activity, "app-native-android-payment-wx-h5", url).success);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());

		Answer answer = call(activity, "app-native-android-payment-wx-h5", null);
		assertEquals("500", answer.errorCode);
		assertNull(answer.success);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void mtjHandsJsonToMtjAgentOrAnswers500() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		String json = "{\"event\":\"share\"}";
		assertEquals(true, call(activity, "app-native-android-mtj", json).success);
		assertEquals(Arrays.asList(json), MtjAgent.events);

		assertEquals("500", call(activity, "app-native-android-mtj", null).errorCode);
		assertEquals(Arrays.asList(json), MtjAgent.events);
	}

	@Test
	public void otherMethodAnswersSuccess() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(true, call(activity, "app-native-android-unknown", "x").success);
		assertNull(call(activity, "badAll", null).errorCode);
	}
}
