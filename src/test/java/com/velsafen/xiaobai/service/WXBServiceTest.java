package com.velsafen.xiaobai.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.framework.vb.IConnectionStatusCallback;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.SmackImpl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * WXBService logs in to the XMPP server through SmackImpl, hands an incoming chat message to
 * newMessage (which notifies the user) and reports a wrong password through postConnectionFailed.
 *
 * Needs prosody on 127.0.0.1:5222 with .ci/prosody.cfg.lua (domain "localhost") and the users
 * xiaobai_user and admin_10000, each with its name as password (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class WXBServiceTest {

	private static final String DOMAIN = "localhost";
	private static final String USER = "xiaobai_user";
	private static final String ADMIN = "admin_10000";

	/** "state:reason" as reported through IConnectionStatusCallback */
	private final List<String> states = new ArrayList<String>();
	private WXBService service;
	private XMPPTCPConnection admin;

	@Before
	public void setUp() {
		// no user left logged in by an earlier test: the service would log that one in first
		Constants.user = null;
		Constants.vbServer = "127.0.0.1";
		Constants.vbPort = 5222;
		SmackImpl.VB_SERVER_NAME = DOMAIN;
		service = Robolectric.setupService(WXBService.class);
		service.registerConnectionStatusCallback(new IConnectionStatusCallback() {
			@Override
			public void connectionStatusChanged(int connectedState, String reason) {
				states.add(connectedState + ":" + reason);
			}
		});
	}

	@After
	public void tearDown() {
		service.logout();
		if (admin != null) {
			admin.disconnect();
		}
	}

	@Test
	public void loginThenChatMessageReachesNewMessage() throws Exception {
		service.Login(USER, USER);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return states.contains(WXBService.CONNECTED + ":");
			}
		});
		assertTrue(service.isAuthenticated());
		assertTrue(service.isLoginSuccess());

		// a second, plain Smack client sends a chat message to the logged-in user
		admin = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost("127.0.0.1").setPort(5222).setXmppDomain(DOMAIN)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		admin.connect();
		admin.login(ADMIN, ADMIN);
		final String text = "客官您好，保单已生效 " + System.currentTimeMillis();
		ChatManager.getInstanceFor(admin).chatWith(JidCreate.entityBareFrom(USER + "@" + DOMAIN))
				.send(text);

		// newMessage shows a notification (the app is not in the foreground here)
		final NotificationManager nm = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					if (text.equals(String.valueOf(n.tickerText))) {
						return true;
					}
				}
				return false;
			}
		});

		// the service says whether a message went out: sent to the admin, not sent to a malformed id
		assertTrue(service.sendMessage(ADMIN + "@" + DOMAIN, "收到"));
		assertFalse(service.sendMessage(ADMIN + "@", "收到"));
	}

	@Test
	public void wrongPasswordEndsInConnectionFailed() throws Exception {
		service.Login(USER, "wrong-password");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return states.contains(WXBService.DISCONNECTED + ":" + WXBService.LOGIN_FAILED);
			}
		});
		assertFalse(service.isAuthenticated());
		assertFalse(states.contains(WXBService.CONNECTED + ":"));
		assertFalse(service.sendMessage(ADMIN + "@" + DOMAIN, "收到"));
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out; connection states: " + states);
	}
}
