/*
 * Keeps the app's chat session alive as a background service: it logs in on creation, on a boot
 * action, on network return and from several alarms, and reports state changes to one registered
 * callback. Login runs on a worker thread that posts its outcome back to the main-thread handler,
 * where connecting(), connectionScuessed() and connectionFailed() update mConnectedState.
 * connectionFailed() schedules a reconnect alarm whose delay doubles up to a cap, and
 * connectionScuessed() resets it. Bound clients get the instance through XXBinder and call the
 * roster, message and notification methods, which mostly delegate to mSmackable.
 */
package com.velsafen.xiaobai.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.NetUtil;
import com.android.framework.util.PreferenceUtils;
import com.android.framework.util.SystemPrefereUtil;
import com.android.framework.vb.BackPressHandler;
import com.android.framework.vb.IConnectionStatusCallback;
import com.velsafen.xiaobai.ui.XiaoBaiActivity;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.broadcast.WXBBroadcastReceiver;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.SmackImpl;
import com.velsafen.xiaobai.model.UpdateVersionService;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.TipHelper;
import com.velsafen.xiaobai.util.XiaoBao;

import java.util.HashSet;
import java.util.List;

public class WXBService extends BaseService implements WXBBroadcastReceiver.EventHandler,
		BackPressHandler {

	private static final String CHECK_UPDATE_ALARM = "com.velsafen.wxb.CHECKUPDATE_ALARM";
	private static final String CHECK_CONNECTION_ALARM = "com.velsafen.wxb.CHECKCONNECTION_ALARM";
	public static boolean isLocalConnection = false;

	/**
	 * Fires every 30 minutes to trigger an update check; set up in onCreate and cancelled in
	 * onDestroy.
	 */
	PendingIntent mCheckAlarmIntent;
	/**
	 * Fires every 3 minutes so xmppLoginServer() can re-check the connection.
	 */
	PendingIntent mCheckConnAlarmIntent;

	/**
	 * Handed to every binding client by onBind; its getService() gives direct access to this
	 * instance.
	 */
	private IBinder mBinder = new XXBinder();
	/**
	 * Created anew by each login attempt and set to null by logout(); most delegating methods
	 * return false or skip work while it is null.
	 */
	private SmackImpl mSmackable;
	/**
	 * Non-null only while a login attempt runs; Login() refuses to start a second attempt while it
	 * is set.
	 */
	private Thread mConnectingThread;
	/**
	 * Created on the service's main thread, so runnables posted here change mConnectedState and
	 * call the callback on that thread, not on the login worker.
	 */
	private Handler mMainHandler = new Handler();
	private ActivityManager mActivityManager;
	private UpdateVersionService versinServer;

	private IConnectionStatusCallback mConnectionStatusCallback;

	private PendingIntent mPAlarmIntent;

	/**
	 * Holds DISCONNECTED, CONNECTING or CONNECTED; ReconnectAlarmReceiver only logs in again while
	 * it is DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;

	/**
	 * Starts at RECONNECT_AFTER (5), is doubled after each scheduled reconnect and capped at
	 * RECONNECT_MAXIMUM (600): 5, 10, 20, 40, 80, 160, 320, then 640 becomes 600.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER; // in seconds
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);


	/**
	 * Intents that differ only by action still give distinct PendingIntents even with the same
	 * request code 0, so each alarm can be cancelled separately.
	 */
	Intent mCheckAlIntent = new Intent(CHECK_UPDATE_ALARM);
	Intent mCheckCoIntent = new Intent(CHECK_CONNECTION_ALARM);

	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();

	private BroadcastReceiver mCheckUpdateReceiver = new CheckUpdateAlarmReceiver();


	private BroadcastReceiver mCheckConnectioinReceiver = new CheckUpdateConnetionReceiver();
	/**
	 * True when the latest bind or rebind used the login action; connectionFailed() then leaves
	 * failure handling to the callback and schedules no reconnect.
	 */
	private boolean mIsFirstLoginAction;
	/**
	 * Data strings of the intents currently bound; being a set, two bindings for the same partner
	 * are removed by a single unbind.
	 */
	private HashSet<String> mIsBoundTo = new HashSet<String>();
	/**
	 * Drops the foreground notification once the app's own task is on top; when in background it
	 * only logs. Removing pending copies first keeps one queued run at most.
	 */
	Runnable monitorStatus = new Runnable() {
		@Override
		public void run() {
			try {
				LogUtil.Log("monitorStatus is running... " + getPackageName());
				mMainHandler.removeCallbacks(monitorStatus);
				if (!isAppOnForeground()) {
					LogUtil.Log("app run in background...");
				} else {

					stopForeground(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Declared but not read in this code.
	 */
	private boolean isPlayingVolice = true;
	private Handler mhaner = new Handler();
	/**
	 * Vibrates for 500 ms and plays the bundled sound; a new MediaPlayer is created for each run.
	 */
	private Runnable playRun = new Runnable() {
		@Override
		public void run() {
			TipHelper.Vibrate(WXBService.this, 500);
			MediaPlayer.create(WXBService.this, R.raw.office).start();
		}
	};

	public void registerConnectionStatusCallback(
			IConnectionStatusCallback callBack) {
		mConnectionStatusCallback = callBack;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.Log("[SERVICE] onBind");
		// The intent's data string keys mIsBoundTo, which newMessage() uses to decide whether a
		// notification should count as new for that sender.
		String chatPartner = intent.getDataString();
		if (chatPartner != null)
			mIsBoundTo.add(chatPartner);
		String action = intent.getAction();
		// Any other action, or none, clears the flag, so only the latest binding decides how
		// connectionFailed() behaves.
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action,
						"com.velsafen.xiaobai.im.login")) {
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}

		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		// Rebinding repeats the same bookkeeping as onBind so partners and the login flag stay
		// current.
		super.onRebind(intent);

		String chatPartner = intent.getDataString();
		if (chatPartner != null)
			mIsBoundTo.add(chatPartner);
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action,
						"com.velsafen.xiaobai.im.login")) {
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		String chatPartner = intent.getDataString();
		if (chatPartner != null)
			mIsBoundTo.remove(chatPartner);
		return true; // ensures onRebind() is called
	}

	@Override
	public void onCreate() {
		super.onCreate();
		versinServer = new UpdateVersionService(this);

		// A fresh instance starts as not locally connected; connectionFailed() checks this flag
		// before treating a server conflict error as login elsewhere.
		isLocalConnection = false;

		WXBBroadcastReceiver.mListeners.add(this);

		mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The three PendingIntents are built before any alarm is set so onDestroy and
		// connectionFailed() can cancel the same ones.
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mCheckAlarmIntent = PendingIntent.getBroadcast(
				this, 0, mCheckAlIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mCheckConnAlarmIntent = PendingIntent.getBroadcast(
				this, 0, mCheckCoIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Receivers are registered before the repeating alarms are set because both alarms first
		// fire at the current time.
		registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));

		// 设置定时检查更新
		registerReceiver(
				mCheckUpdateReceiver,
				new IntentFilter(CHECK_UPDATE_ALARM));
		
		registerReceiver(mCheckConnectioinReceiver, new IntentFilter(CHECK_CONNECTION_ALARM));
		// 30 minutes
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(
				AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				1800 * 1000, mCheckAlarmIntent);
		// 3 minutes
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(
				AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				180 * 1000, mCheckConnAlarmIntent);
		
		// The stored id is sent as both account and password by every login path in this class.
		XiaoBao.login(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK can only be received by a receiver registered at runtime; it arrives
		// once a minute.
		MyBroadcastReceiver testReceiver = new MyBroadcastReceiver();
		this.registerReceiver(testReceiver, filter);
		
		// Reconnects only if Constants.user is already set; otherwise creation does no chat login
		// here.
		xmppLoginServer(); // 登录IM
	}

	public void updateApp() {
		versinServer.checkUpdate(false);
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			// On the boot action the stored id from SystemPrefereUtil is used; a blank id skips
			// login silently.
			if (TextUtils.equals(intent.getAction(),
					"com.velsafen.xiaobai.BOOT_COMPLETED")) {

				String smarkId = SystemPrefereUtil.getData(
						getApplicationContext(),
						"userSmarkId");
				if (!CommonTools.isNullOrBlank(smarkId))
					Login(smarkId, smarkId);
			}
		}
		// Every start resets the one-second check of monitorStatus; START_STICKY asks the system
		// to recreate the service after it is killed.
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000l);
		return START_STICKY;
	}

	public boolean isConnection() {
		if (mSmackable != null) {
			return mSmackable.isAuthenticated();
		} else {
			return false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// logout() runs first so the session ends and reconnects are cancelled before the
		// receivers go away.
		logout();

		isLocalConnection = false;
		WXBBroadcastReceiver.mListeners.remove(this);
		OldBaseActivity.mListeners.remove(this);
		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(mPAlarmIntent);
		unregisterReceiver(mAlarmReceiver);

		((AlarmManager) getSystemService(ALARM_SERVICE))
		.cancel(mCheckAlarmIntent);
		unregisterReceiver(mCheckUpdateReceiver);
		
		((AlarmManager) getSystemService(ALARM_SERVICE))
		.cancel(mCheckConnAlarmIntent);
		unregisterReceiver(mCheckConnectioinReceiver);
		
		// The service restarts itself right after destruction and then sends two destroy
		// broadcasts.
		Intent localIntent = new Intent();
		localIntent.setClass(this, WXBService.class);
		startService(localIntent);
		stopForeground(true);
		Intent mintent = new Intent("com.qjp.destroy");
		sendBroadcast(mintent);
		
		Intent mintent1 = new Intent("com.qjp.procted.destroy");
		sendBroadcast(mintent1);
	}

	/**
	 * 
	 * @param account
	 * @param password
	 *            void
	 * @Title: Login
	 * @Description: 登录操作
	 */
	public void Login(final String account, final String password) {

		// try to connect to the xmpp server
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			// we have no data connection, inform the user and don't try to
			// connect
			connectionFailed(NETWORK_ERROR);

		} else if (mConnectingThread != null) {
			// this should not happen, if it does, it's a bug
			LogUtil.Log("a connection is still goign on!");
		} else if (CommonTools.isNullOrBlank(account)
				|| CommonTools.isNullOrBlank(password)) {
			// inform user about invalid account
			LogUtil.Log("error null account");
		} else {
			// The worker tells the main thread it is connecting before it builds a new SmackImpl,
			// so the callback sees CONNECTING before any success or failure.
			mConnectingThread = new Thread() {
				@Override
				public void run() {
					try {
						postConnecting();
						mSmackable = new SmackImpl(WXBService.this);
						mSmackable.setLoginSucces(false);
						// A false result leads to LOGIN_FAILED, which schedules a reconnect
						// through connectionFailed().
						if (mSmackable.login(account, password)) {
							postConnectionScuessed();
						} else {
							if (null != mSmackable) {
								mSmackable.setLoginSucces(false);
							}

							postConnectionFailed(LOGIN_FAILED);

						}

					} catch (Exception e) {
						// The failure reason is the exception message plus its cause's message on
						// a new line; connectionFailed() looks in this text for the conflict
						// error.
						String message = e.getLocalizedMessage();
						if (e.getCause() != null)
							message += "\n" + e.getCause().getLocalizedMessage();
						postConnectionFailed(message);
						LogUtil.Log("YaximXMPPException in doConnect():");
						e.printStackTrace();
					} finally {
						// Clearing the field lets the next Login() proceed; logout() may already
						// have cleared it.
						if (mConnectingThread != null) {
							synchronized (mConnectingThread) {
								mConnectingThread = null;
							}
						}
					}
				}
			};
			mConnectingThread.start();
		}

	}

	public boolean logout() {
		isLocalConnection = false;
		boolean isLogout = false;
		// The running attempt is interrupted and given at most 50 ms to finish before the field is
		// cleared regardless.
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
					LogUtil.Log("doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}
		if (null != mSmackable) {
			isLogout = mSmackable.logout();
			mSmackable = null;
		}
		// Passing LOGOUT marks the state offline and cancels any pending reconnect alarm without
		// reporting to the callback.
		connectionFailed(LOGOUT);
		return isLogout;
	}

	public boolean sendMessage(String user, String message) {
		if (null != mSmackable) {
			return mSmackable.sendMessage(user, message);
		}
		return false;
	}

	public boolean isAuthenticated() {
		if (mSmackable != null) {
			return mSmackable.isAuthenticated();
		}
		return false;
	}
	
	public boolean isLoginSuccess(){
		if (mSmackable != null) {
			return mSmackable.isLoginSuccess();
		}
		return false;
	}

	public void clearNotifications(String Jid) {
		clearNotification(Jid);
	}

	public void postConnectionFailed(final String reason) {
		// Callable from any thread; the reason is handled later on the main thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionFailed(reason);
			}
		});
	}

	/**
	 * Unlike most delegating methods here, the calls below that don't check mSmackable fail if no
	 * login has created it.
	 */
	public void setStatusFromConfig() {
		mSmackable.setStatusFromConfig();
	}

	public void addRosterItem(String user, String alias, String group) {
		try {
			mSmackable.addRosterItem(user, alias, group);
		} catch (Exception e) {
			LogUtil.Log("exception in addRosterItem(): " + e.getMessage());
		}
	}

	public void addRosterGroup(String group) {
		mSmackable.addRosterGroup(group);
	}

	public void removeRosterItem(String user) {
		try {

			mSmackable.removeRosterItem(user);
		} catch (Exception e) {
			LogUtil.Log("exception in removeRosterItem(): " + e.getMessage());
		}
	}

	public void moveRosterItemToGroup(String user, String group) {
		try {
			mSmackable.moveRosterItemToGroup(user, group);
		} catch (Exception e) {
			LogUtil.Log("exception in moveRosterItemToGroup(): "
					+ e.getMessage());
		}
	}

	public void renameRosterItem(String user, String newName) {
		try {
			mSmackable.renameRosterItem(user, newName);
		} catch (Exception e) {
			LogUtil.Log("exception in renameRosterItem(): " + e.getMessage());
		}
	}

	public void renameRosterGroup(String group, String newGroup) {
		mSmackable.renameRosterGroup(group, newGroup);
	}

	public void requestAuthorizationForRosterItem(String user) {
		mSmackable.requestAuthorizationForRosterItem(user);
	}

	/**
	 * Marks the connection as lost and, unless logging out, schedules a
	 * reconnect with growing delay.
	 */
	private void connectionFailed(String reason) {
		// Appending "" turns a null reason into the text "null", so the equality test runs safely;
		// a logout with no current user id changes nothing.
		if (TextUtils.equals(reason + "", LOGOUT)
				&& CommonTools.isNullOrBlank(Constants.userSmarkId)) {
			return;
		}
		// A conflict error while locally connected and logged in is treated as login from
		// elsewhere: the user id is reset to -1, a broadcast goes out and no reconnect is
		// scheduled.
		if (reason != null && reason.indexOf("stream:error (conflict)") > -1
				&& isLocalConnection
				&& !CommonTools.isNullOrBlank(Constants.userSmarkId)) {
			Constants.userId = -1;
			sendBroadcast(new Intent("com.velsafen.xiaobai.login.other"));
			return;
		}
		mConnectedState = DISCONNECTED;
		if (mSmackable != null) {
			mSmackable.setStatusOffline();
		}
		// Logout stops here: state is DISCONNECTED and the presence offline, but the callback is
		// not told and any pending reconnect is cancelled.
		if (TextUtils.equals(reason + "", LOGOUT)) {
			((AlarmManager) getSystemService(ALARM_SERVICE))
					.cancel(mPAlarmIntent);
			return;
		}
		if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					reason + "");
			// With a callback bound through the login action, the failure is only reported and no
			// retry is scheduled.
			if (mIsFirstLoginAction)
				return;
		}

		// Without network no alarm is set; onNetChange() starts a login when connectivity returns.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			((AlarmManager) getSystemService(ALARM_SERVICE))
					.cancel(mPAlarmIntent);
			// we have no data connection, there is no need to register a
			// reconnection
		} else {

			String account = SystemPrefereUtil.getData(
					getApplicationContext(),
					"userSmarkId");

			if (CommonTools.isNullOrBlank(account)) {
				LogUtil.Log("account = null || password = null");
			} else {

				// The reconnect preference defaults to true; with it off any pending reconnect is
				// cancelled.
				if (PreferenceUtils.getPrefBoolean(this,
						"reconnect", true)) {
					LogUtil.Log("connectionFailed(): registering reconnect in "
							+ mReconnectTimeout + "s");
					((AlarmManager) getSystemService(ALARM_SERVICE)).set(
							AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + mReconnectTimeout
									* 1000, mPAlarmIntent);

					// Next retry should wait longer.
					mReconnectTimeout = mReconnectTimeout * 2;

					if (mReconnectTimeout > RECONNECT_MAXIMUM) {
						mReconnectTimeout = RECONNECT_MAXIMUM;
					}
				} else {
					((AlarmManager) getSystemService(ALARM_SERVICE))
							.cancel(mPAlarmIntent);
				}
			}
		}
	}

	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionScuessed();
			}
		});
	}

	private void connectionScuessed() {
		mConnectedState = CONNECTED;
		// A successful login resets the backoff, so the next failure waits 5 seconds again.
		mReconnectTimeout = RECONNECT_AFTER;
		if (null != mConnectionStatusCallback)
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					"");
	}

	private void postConnecting() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connecting();
			}
		});
	}

	private void connecting() {
		mConnectedState = CONNECTING;
		if (null != mConnectionStatusCallback)
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					"");
	}

	/**
	 * Called with a sender and text; the sound is queued first, then a notification is shown only
	 * while the app is in background.
	 */
	public void newMessage(final String from, final String message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				playVolice();
				if (!isAppOnForeground()) {
					// The last argument is true when no client is bound for this sender.
					notifyClient(from, mSmackable.getNameForJID(from), message,
							!mIsBoundTo.contains(from));
				}
			}
		});

	}

	public void rosterChanged() {
		// Only an existing but unauthenticated session counts as a silent disconnect; with no
		// session nothing happens.
		if (mSmackable != null && mSmackable != null
				&& (!mSmackable.isAuthenticated()))
			// we are not logged in, reconnect asap
		{
			LogUtil.Log("rosterChanged(): disconnected without warning");
			connectionFailed(DISCONNECTED_WITHOUT_WARNING);
		}
	}

	/**
	 * @param message
	 *            void
	 * @Title: updateServiceNotification
	 */
	public void updateServiceNotification(String message) {
		// The foreground notification is shown only if the preference allows it (default true);
		// its title is the stored account and tapping it opens XiaoBaiActivity.
		boolean foregroundService = PreferenceUtils.getPrefBoolean(this,
				"foregroundService", true);

		if (foregroundService) {
			String title = PreferenceUtils.getPrefString(this,
					"account", "");
			Notification notification = new Notification(R.drawable.icon,
					title, System.currentTimeMillis());
			notification.flags = Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;
			Intent notificationIntent = new Intent(this, XiaoBaiActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notification.contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title)
					.setContentText(message).setContentIntent(notification.contentIntent).build();
			startForeground(SERVICE_NOTIFICATION, notification);
		}
	}

	public boolean isAppOnForeground() {
		// Compares the top activity of the most recent task with this package; an empty list
		// counts as background.
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		if (taskInfos.size() > 0
				&& TextUtils.equals(getPackageName(), taskInfos.get(0).topActivity
						.getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	public void onNetChange() {
		// Lost network goes through connectionFailed(); regained network logs in with the stored
		// id unless already authenticated.
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORN_NONE) {
			// we have no data connection, inform the user and don't try to
			// connect
			connectionFailed(NETWORK_ERROR);

		} else {
			if (!isAuthenticated()) {
				String account = SystemPrefereUtil.getData(
						getApplicationContext(),
						"userSmarkId");
				if (!CommonTools.isNullOrBlank(account))
					Login(account, account);
			}

		}
	}

	@Override
	public void activityOnResume() {
		LogUtil.Log("activity onResume ...");
		// Runs at once on resume, so the notification is removed while an activity of the app is
		// visible.
		mMainHandler.post(monitorStatus);

	}

	@Override
	public void activityOnPause() {
		LogUtil.Log("activity onPause ...");
		// The one-second delay gives the next activity time to resume before the foreground check
		// runs.
		mMainHandler.postDelayed(monitorStatus, 1000l);

	}

	/**
	 * Binding clients cast the returned IBinder to this class to reach the running service.
	 */
	public class XXBinder extends Binder {
		public WXBService getService() {
			return WXBService.this;
		}
	}

	protected void playVolice() {
		// Messages arriving within 500 ms of each other produce one sound and vibration.
		mhaner.removeCallbacks(playRun);
		mhaner.postDelayed(playRun, 500l);
	}

	/**
	 * Same check as updateApp(), with false passed to checkUpdate.
	 */
	public void update() {
		versinServer.checkUpdate(false);
	}



	private class CheckUpdateAlarmReceiver extends BroadcastReceiver {
		// on alarm, check for a new app version.
		@Override
		public void onReceive(Context ctx, Intent i) {
			update();
		}
	}
	
	private class CheckUpdateConnetionReceiver extends BroadcastReceiver {
		// on alarm, reconnect if connection is lost.
		@Override
		public void onReceive(Context ctx, Intent i) {
			xmppLoginServer();
		}
	}
	
	/**
	 * With a user set, an unauthenticated session is logged out and restarted with
	 * Constants.userSmarkId; a live session only has its presence reapplied.
	 */
	private void xmppLoginServer(){
		if(Constants.user != null){
			if(!isConnection()){
        		LogUtil.Log("server not connection");
        		logout();
        		String smarkId = Constants.userSmarkId;
				Login(smarkId, smarkId);
        	}else{
        		if(mSmackable != null){
        			mSmackable.setStatusFromConfig();
        		}
        		LogUtil.Log("server connection");
        	}
        }
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {	
        @Override
        public void onReceive(Context context, Intent intent){
             LogUtil.Log("wxbservice:tick");
             // Each minute tick starts ProctedService.
             if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
                 Intent i = new Intent(context, ProctedService.class);
                 context.startService(i);
             }
        }
    
	}
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		// on alarm, reconnect if connection is lost.
		@Override
		public void onReceive(Context ctx, Intent i) {
			LogUtil.Log("Alarm received.");
			// only trigger reconnect if currene state is disconnected
			if (mConnectedState != DISCONNECTED) {

				LogUtil.Log("Reconnect attempt aborted: we are connected again!");
			} else {
				String smarkId = SystemPrefereUtil.getData(
						getApplicationContext(),
						"userSmarkId");
				if (!CommonTools.isNullOrBlank(smarkId))
					Login(smarkId, smarkId);
			}

		}
	}
	
	/**
	 * Connection states passed to IConnectionStatusCallback.connectionStatusChanged().
	 */
	public static final int DISCONNECTED = -1;
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;

	private final static String RECONNECT_ALARM = "com.velsafen.wxb.RECONNECT_ALARM";

	/**
	 * Delays in seconds: first retry after 5, later retries at most 10 minutes apart.
	 */
	private final static int RECONNECT_AFTER = 5;
	private final static int RECONNECT_MAXIMUM = 10 * 60;

	/**
	 * Reason strings passed to connectionFailed(); LOGOUT and NETWORK_ERROR select special
	 * branches there.
	 */
	public static final String LOGOUT = "logout";
	public static final String NETWORK_ERROR = "network error";

	public final static String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";

	public static final String LOGIN_FAILED = "login failed";
	public static final String PONG_TIMEOUT = "pong timeout";
}
