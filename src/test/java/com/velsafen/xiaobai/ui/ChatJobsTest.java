package com.velsafen.xiaobai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.util.SystemPrefereUtil;
import com.google.gson.Gson;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.SmackImpl;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.util.XiaoBao;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 消息与聊天：消息列表、聊天页（表情）、收到的 IM 消息与通知、IM 断线重连 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private static final String ADMIN = "admin_10000";
	private static int seq = (int) (System.nanoTime() % 100000);
	private static boolean adminRegistered;
	private Application app;
	private WXBService service;
	private Cable cable;
	private XMPPTCPConnection peer;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Constants.userId = -1;
		Constants.user = null;
		Constants.userSmarkId = null;
		Backend.start();
		Constants.vbServer = "127.0.0.1";
		Constants.vbPort = 5222;
		SmackImpl.VB_SERVER_NAME = "localhost";
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
		if (service != null)
			service.logout();
		if (peer != null)
			peer.disconnect();
		if (cable != null)
			cable.close();
	}

	/**
	 * 到 prosody 的一根"网线"：本机端口转发到 5222；cut() 把现有连接全断开，
	 * down 时新连接一接上就断（网络不通）。
	 */
	static class Cable extends Thread {
		final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final List<Socket> open = new CopyOnWriteArrayList<Socket>();
		volatile boolean down;

		Cable() throws IOException {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					Socket in = listen.accept();
					if (down) {
						in.close();
						continue;
					}
					Socket out = new Socket(InetAddress.getLoopbackAddress(), 5222);
					open.add(in);
					open.add(out);
					pipe(in, out);
					pipe(out, in);
				}
			} catch (IOException e) {
				// 关掉了
			}
		}

		private void pipe(final Socket from, final Socket to) {
			Thread t = new Thread(() -> {
				byte[] b = new byte[4096];
				try {
					for (int n; (n = from.getInputStream().read(b)) > 0;)
						to.getOutputStream().write(b, 0, n);
				} catch (IOException e) {
				}
				cut();
			});
			t.setDaemon(true);
			t.start();
		}

		void cut() {
			for (Socket x : open) {
				try {
					x.close();
				} catch (IOException e) {
				}
			}
			open.clear();
		}

		void close() throws IOException {
			listen.close();
			cut();
		}
	}

	/** 打开启动页（主 Tab 页），WXBService 由它绑定 */
	private ActivityController<XiaoBaiActivity> launcher() {
		service = Robolectric.buildService(WXBService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WXBService.class),
				service.new XXBinder());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(XiaoBaiActivity.class, launch).setup();
	}

	/** 另一个 Smack 客户端（资源名和应用的一样）登录 prosody */
	private static XMPPTCPConnection client(String user) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1")
				.setPort(5222).setXmppDomain("localhost").setResource("wxb")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		c.connect();
		c.login(user, user);
		return c;
	}

	/** 服务号给 to 发一条消息 */
	private void adminSends(String to, String body) throws Exception {
		peer = client(ADMIN);
		ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom(to + "@localhost")).send(body);
	}

	/** 服务号发来的消息（MsgParam 的 json） */
	private static String imMessage(String content, int type) {
		MsgParam pa = new MsgParam();
		pa.setContent(content);
		pa.setFromSmarkId(ADMIN);
		pa.setFromUserName("小白保险");
		pa.setToSmarkId(Constants.userSmarkId);
		pa.setToUserId(Constants.userId);
		pa.setSentTime(String.valueOf(System.currentTimeMillis()));
		pa.setOnlyId(XiaoBao.setOnlyId(Constants.userSmarkId, ADMIN));
		pa.setType(type);
		return new Gson().toJson(pa);
	}

	/** 跑主线程（时钟也往前走）直到条件成立，最多 20 秒 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idleFor(50);
			Thread.sleep(10);
		}
	}

	/** 通知栏里提示文字为 ticker 的通知 */
	private Notification notification(String ticker) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (ticker.equals(String.valueOf(n.tickerText)))
				return n;
		return null;
	}

	/** 服务器上注册一个用户（带 smackId），先登录过一次，再从登录页登录 */
	private void login(String smackId) throws Exception {
		String mobile = String.format("1391%07d", ++seq);
		register(mobile, smackId);
		Backend.post("/app/user/login.do", "mobile", mobile, "password", "abc123", "isEnc", "1");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(mobile);
		((EditText) a.findViewById(R.id.et_password)).setText("abc123");
		a.findViewById(R.id.bt_login).performClick();
		Backend.await(a::isFinishing);
		assertEquals(smackId, Constants.userSmarkId);
	}

	private static void register(String mobile, String smackId) throws Exception {
		Backend.post("/app/user/getMobileNum.do", "mobile", mobile);
		Backend.post("/app/user/register.do", "mobile", mobile, "smsNum", Backend.server.getSmsCode(mobile),
				"smackId", smackId);
		Backend.post("/app/user/updatePassWord.do", "mobileNum", mobile, "passwd", "abc123");
	}

	/** 服务号在服务器上也是一个用户，好让它发的消息进到收件人名下 */
	private static void adminOnServer() throws Exception {
		if (!adminRegistered)
			register("13000010000", ADMIN);
		adminRegistered = true;
	}

	/** 让主线程跑 ms 毫秒（延时的 Runnable 也跑） */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 列表里的消息条数（不算下拉列表的头尾） */
	private static int size(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 列表现在显示的各条消息（ListView 排出的子 View，不算头尾） */
	private static List<View> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
			if (position >= 0 && position < size(list))
				rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 服务器上这个用户名下的消息 */
	private static List<MsgParam> serverMessages(String smackId) throws Exception {
		return new Gson().fromJson(Backend.post("/app/msg/list.do", "fromSmarkId", smackId), MsgListParam.class)
				.getResult();
	}

	/** 在表情面板第一页点第 position 个（第 20 个是删除键） */
	private static void pickFace(Activity a, int position) throws Exception {
		final ViewGroup pages = (ViewGroup) a.findViewById(R.id.businessView);
		Backend.await(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
		grid.performItemClick(null, position, position);
	}

	/** 最近一次提示（XiaoBao.showTip 的自定义 toast）里的文字 */
	private static String tip() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** WXBService 里登记的重连闹钟 */
	private ShadowAlarmManager.ScheduledAlarm reconnectAlarm() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if ("com.velsafen.wxb.RECONNECT_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		return null;
	}

	private int count(String where, String... args) {
		Cursor c = app.getContentResolver().query(MsgProvider.CONTENT_URI, new String[] { "count(_id)" }, where,
				args, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void messageListShowsServerMessagesMarksThemReadAndOpensOne() throws Exception {
		adminOnServer();
		login("xb_list" + seq);
		String me = Constants.userSmarkId;
		Backend.post("/app/msg/addMsg.do", "fromSmarkId", ADMIN, "fromUserName", "小白保险", "toSmarkId", me,
				"sentTime", String.valueOf(System.currentTimeMillis()), "content", "您的保单已出单", "title", "出单通知",
				"isAritent", "1", "link", "orderId77", "type", "1", "onlyId", XiaoBao.setOnlyId(me, ADMIN));

		final MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		Backend.await(() -> size(list) == 2);
		assertEquals("消息", ((TextView) a.findViewById(R.id.titV)).getText().toString());
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("欢迎加入小白保险！", text(rows.get(0), R.id.tv_chatcontent));
		View card = rows.get(1);
		assertEquals("出单通知", text(card, R.id.reader_app_item_title_tv));
		assertEquals("您的保单已出单", text(card, R.id.reader_app_item_content_tv));
		assertEquals("查看订单", text(card, R.id.more_txt));
		assertEquals(View.VISIBLE, card.findViewById(R.id.unread_img).getVisibility());

		// 显示到最后一条：都标为已读，并通知未读数；已读也交给了服务器
		assertEquals(0, count("toSmarkId=? and status=0", me));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.velsafen.xiaobai.im.all.count.recevice", sent.get(sent.size() - 1).getAction());
		Backend.await(() -> serverMessages(me).stream().allMatch(m -> m.getStatus() == 1));

		card.findViewById(R.id.reader_app_content_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderManagementWapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.webLink + "/proinfo/findOrder.do?oid=77&isApp=true&ao=true", next.getStringExtra("url"));
		assertEquals(1, count("toSmarkId=? and direct=0", me));
	}

	@Test
	public void chatShowsHistorySendsTypedTextWithEmojiAndShowsIt() throws Exception {
		adminOnServer();
		login("xb_chat" + seq);
		final String me = Constants.userSmarkId;
		Backend.post("/app/msg/addMsg.do", "fromSmarkId", me, "toSmarkId", ADMIN, "sentTime",
				String.valueOf(System.currentTimeMillis() - 60000), "content", "上次的保单查到了吗F001", "type", "0", "onlyId",
				XiaoBao.setOnlyId(me, ADMIN));
		assertEquals(0, serverMessages(me).get(0).getStatus());

		final ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		Backend.await(() -> size(list) == 2);
		assertEquals(Constants.toLinkUserName, ((TextView) a.findViewById(R.id.titV)).getText().toString());
		List<View> rows = rows(list);
		assertEquals("客官，请问您有什么疑问或建议？", text(rows.get(0), R.id.tv_chatcontent));
		assertEquals("上次的保单查到了吗F001", text(rows.get(1), R.id.tv_chatcontent));
		// the code in capitals shows as its picture too
		Spanned history = (Spanned) ((TextView) rows.get(1).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, history.getSpans(0, history.length(), ImageSpan.class).length);
		// 看过了：readMsg.do 把服务号发来的（欢迎消息）标为已读
		Backend.await(() -> serverMessages(me).get(0).getStatus() == 1);

		EditText edit = (EditText) a.findViewById(R.id.et_sendmessage);
		edit.setText("您好");
		edit.setSelection(2);
		a.findViewById(R.id.smile).performClick();
		View faces = a.findViewById(R.id.face_view);
		assertEquals(View.VISIBLE, faces.getVisibility());
		pickFace(a, 0);
		assertEquals("您好[f000", edit.getText().toString());
		a.findViewById(R.id.chatting_send_btn).performClick();
		assertEquals("", edit.getText().toString());
		Backend.await(() -> size(list) == 3);
		rows = rows(list);
		assertEquals("您好f000", text(rows.get(2), R.id.tv_chatcontent));
		idleFor(1000);
		Backend.await(() -> size(list) == 4);
		rows = rows(list);
		assertEquals("客官，请您稍候，小白一时忙不过来，将在24小时内尽快给您回复", text(rows.get(3), R.id.tv_chatcontent));
		List<MsgParam> onServer = serverMessages(me);
		assertEquals("您好[f000", onServer.get(onServer.size() - 1).getContent());
	}

	@Test
	public void incomingImMessageIsStoredCountedAndItsNotificationOpensTheChat() throws Exception {
		ActivityController<XiaoBaiActivity> main = launcher();
		login("xiaobai_user");
		waitFor(service::isAuthenticated);
		// 应用退到后台
		main.pause().stop();
		final String content = "您的保单已生效 " + System.currentTimeMillis();
		adminSends("xiaobai_user", imMessage(content, 0));

		final TextView badge = (TextView) main.get().findViewById(R.id.notice_count_text);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		String onlyId = XiaoBao.setOnlyId("xiaobai_user", ADMIN);
		assertEquals(1, count("onlyId=? and content=? and status=0 and direct=1 and type=0", onlyId, content));
		assertEquals(1, new DBHelperUtil(app).find("msg", null, "content=?", new String[] { content }).size());

		waitFor(() -> notification(content) != null);
		Notification n = notification(content);
		assertEquals("小白保险", n.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(ADMIN, tap.getStringExtra("fromUserId"));

		// 点通知打开聊天页：显示这条消息，读过后未读数消失
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.lv_form);
		waitFor(() -> size(list) == 1);
		assertEquals(content, text(rows(list).get(0), R.id.tv_chatcontent));
		waitFor(() -> badge.getVisibility() != View.VISIBLE);
		assertEquals(0, count("onlyId=? and status=0", onlyId));
	}

	@Test
	public void imServiceReconnectsByAlarmWithGrowingDelayAfterTheConnectionIsLost() throws Exception {
		cable = new Cable();
		Constants.vbPort = cable.listen.getLocalPort();
		login("xiaobai_user");
		service = Robolectric.buildService(WXBService.class).create().get();
		waitFor(service::isAuthenticated);
		assertNull(reconnectAlarm());

		// 断网：连接断了，5 秒后重连
		cable.down = true;
		cable.cut();
		waitFor(() -> reconnectAlarm() != null);
		assertFalse(service.isAuthenticated());
		assertEquals(5000, reconnectAlarm().triggerAtTime - System.currentTimeMillis(), 1000);

		// 重连时网还不通：再等 10 秒
		long before = reconnectAlarm().triggerAtTime;
		reconnectAlarm().operation.send();
		waitFor(() -> reconnectAlarm() != null && reconnectAlarm().triggerAtTime > before);
		assertEquals(10000, reconnectAlarm().triggerAtTime - System.currentTimeMillis(), 1000);

		// 网通了：闹钟一到就重新登录上
		cable.down = false;
		reconnectAlarm().operation.send();
		waitFor(service::isAuthenticated);
	}

	@Test
	public void chatSendsNoEmptyMessageAndTheDeleteKeyRemovesAWholeEmoji() throws Exception {
		login("xb_rule" + seq);
		final ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.lv_form);
		// 历史消息取回（欢迎消息是 type 1，不在聊天页显示）
		Backend.await(() -> count("type=1") == 1);
		assertEquals(1, size(list));

		EditText edit = (EditText) a.findViewById(R.id.et_sendmessage);
		for (String empty : new String[] { "", "  " }) {
			edit.setText(empty);
			a.findViewById(R.id.chatting_send_btn).performClick();
			assertEquals("请输入内容！", tip());
		}
		idleFor(1000);
		assertEquals(1, size(list));
		assertEquals(1, serverMessages(Constants.userSmarkId).size());

		// 删除键：光标前是一个表情时整个删掉，否则删一个字
		edit.setText("好");
		edit.setSelection(1);
		a.findViewById(R.id.smile).performClick();
		pickFace(a, 3);
		assertEquals("好[f003", edit.getText().toString());
		pickFace(a, 20);
		assertEquals("好", edit.getText().toString());
		pickFace(a, 20);
		assertEquals("", edit.getText().toString());
		a.findViewById(R.id.smile).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.face_view).getVisibility());
	}

	@Test
	public void imMessageInTheForegroundIsNotNotifiedAndANoticeOpensTheMessageList() throws Exception {
		login("xiaobai_user");
		service = Robolectric.buildService(WXBService.class).create().get();
		waitFor(service::isAuthenticated);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, XiaoBaiActivity.class);
		shadowOf(am).setTasks(Arrays.asList(top));

		// 应用在前台：存下、不发通知
		final String chat = "在吗 " + System.currentTimeMillis();
		adminSends("xiaobai_user", imMessage(chat, 0));
		waitFor(() -> count("content=?", chat) == 1);
		Thread.sleep(200);
		idleFor(100);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// 退到后台后来一条通知类消息（type 1）：点通知打开消息列表
		shadowOf(am).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		final String notice = "新险种上线 " + System.currentTimeMillis();
		ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("xiaobai_user@localhost"))
				.send(imMessage(notice, 1));
		waitFor(() -> notification("小白保险:\n" + notice) != null);
		Intent tap = shadowOf(notification("小白保险:\n" + notice).contentIntent).getSavedIntent();
		assertEquals(MsgActivity.class.getName(), tap.getComponent().getClassName());
		MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class, tap).setup().get();
		final ListView list = (ListView) msgs.findViewById(R.id.lv_form);
		waitFor(() -> size(list) == 1);
		assertEquals(notice, text(rows(list).get(0), R.id.tv_chatcontent));
	}

	@Test
	public void imLoginElsewhereLogsTheUserOutInsteadOfReconnecting() throws Exception {
		ActivityController<XiaoBaiActivity> main = launcher();
		login("xiaobai_user");
		waitFor(service::isAuthenticated);
		// 未读数的刷新（另开线程数完后 500 ms 才显示）先做完
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 同一账号在另一台手机上登录
		peer = client("xiaobai_user");
		waitFor(() -> Constants.user == null);
		assertEquals(-1, Constants.userId);
		assertEquals("", Constants.userSmarkId);
		assertEquals("false", SystemPrefereUtil.getData(app, "autoLogin"));
		assertNull(reconnectAlarm());
		assertEquals(View.GONE, main.get().findViewById(R.id.notice_count_text).getVisibility());
	}
}
