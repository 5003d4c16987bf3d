package com.velsafen.xiaobai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;

import com.velsafen.xiaobai.broadcast.WXBBroadcastReceiver;
import com.velsafen.xiaobai.service.ProctedService;
import com.velsafen.xiaobai.ui.base.BaseGroupActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The background service's starts: the manifest's WXBBroadcastReceiver starts WXBService on boot
 * (2 s later, with its own boot action), on unlock and on a connectivity change (and tells the
 * registered listeners of the change); ProctedService starts it on every time tick and restarts
 * both services when it is destroyed; BaseGroupActivity starts both when it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Backend.start();
		// services that earlier tests created stay in this static list; a network change here
		// would log them in again
		WXBBroadcastReceiver.mListeners.clear();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
	}

	/** The services started since the last call, by class name and action. */
	private List<String> started() {
		List<String> out = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			out.add(i.getComponent().getShortClassName() + (i.getAction() == null ? "" : " " + i.getAction()));
		return out;
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receiverStartsTheServiceOnBootUnlockAndConnectivityChange() throws Exception {
		final List<String> netChanges = new ArrayList<String>();
		WXBBroadcastReceiver.EventHandler listener = () -> netChanges.add("changed");
		WXBBroadcastReceiver.mListeners.add(0, listener);
		try {
			broadcast(Intent.ACTION_BOOT_COMPLETED);
			assertTrue(started().isEmpty());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(List.of(".service.WXBService com.velsafen.xiaobai.BOOT_COMPLETED"), started());

			broadcast(Intent.ACTION_USER_PRESENT);
			assertEquals(List.of(".service.WXBService"), started());

			broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
			assertEquals(List.of(".service.WXBService"), started());
			assertEquals(List.of("changed"), netChanges);
		} finally {
			WXBBroadcastReceiver.mListeners.remove(listener);
		}
	}

	@Test
	public void proctedServiceRestartsTheServiceOnTickAndWhenDestroyed() throws Exception {
		ServiceController<ProctedService> procted = Robolectric.buildService(ProctedService.class).create();
		started();
		broadcast(Intent.ACTION_TIME_TICK);
		assertEquals(List.of(".service.WXBService"), started());
		procted.destroy();
		assertEquals(List.of(".service.ProctedService", ".service.WXBService"), started());
	}

	@Test
	public void groupScreenStartsBothServicesFullScreenAndTellsOfANetworkFailure() throws Exception {
		BaseGroupActivity group = Robolectric.buildActivity(BaseGroupActivity.class).setup().get();
		assertEquals(List.of(".service.WXBService", ".service.ProctedService"), started());
		assertTrue((group.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		group.onProgressUpdate(false, null);
		assertEquals(app.getString(R.string.un_net), ShadowToast.getTextOfLatestToast());
	}
}
