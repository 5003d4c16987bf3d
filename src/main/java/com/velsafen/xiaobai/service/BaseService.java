package com.velsafen.xiaobai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.android.framework.util.LogUtil;
import com.android.framework.util.PreferenceUtils;
import com.google.gson.Gson;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.ui.ChatActivity;
import com.velsafen.xiaobai.ui.MsgActivity;
import com.velsafen.xiaobai.util.XiaoBao;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows chat notifications, one per sender, and keeps a per-sender unread count.
 */
public class BaseService extends Service {

    protected static int SERVICE_NOTIFICATION = 1;
 
    private static final String TAG = "BaseService";
    protected Gson gson = new Gson();
    private Notification mNotification;
    private NotificationManager mNotificationManager;

    private Intent mNotificationIntent;
    private Intent mMsgNotificationIntent;
    private static final int MAX_TICKER_MSG_LEN = 50;
    private Vibrator mVibrator;
    protected PowerManager.WakeLock mWakeLock;
    private static final String APP_NAME = "wxb";

    // Hash maps used to keep track of the number of unread messages
    private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
    // Hash maps used to keep track of the IDs of the notifications currently being displayed
    private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);

    // This is used as notification ID for the notifications we create. Increment on each new
    // notification. Yes, we don't recycle IDs.
    private int mLastNotificationId = 2;

    /**
     * Returns null, so the service cannot be bound and is used only as a started service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        LogUtil.Log("called onBind(1)");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.Log("called onUnbind(1)");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.Log("called onRebind(1)");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        LogUtil.Log("called onCreate(1)");
        super.onCreate();
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU on while a notification is built and posted.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
        addNotificationMGR();
    }

    @Override
    public void onDestroy() {
        LogUtil.Log("called onDestroy(1)");
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.Log("called onStartCommand(1)");
        return START_STICKY;
    }

    private void addNotificationMGR() {
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, ChatActivity.class);
        mMsgNotificationIntent = new Intent(this, MsgActivity.class);
    }

    /**
     * Each sender keeps the same notification ID, so a newer message replaces that sender's
     * previous notification. The wake lock is held from building the notification until it is
     * posted.
     */
    protected void notifyClient(String fromJid, String fromUserName, String message, boolean showNotification) {
        // Check if we need to display a notification
        if (showNotification) {
            mWakeLock.acquire();
            setNotification(fromJid, fromUserName, message);
            setLEDNotification();

            // Get the notification ID for this user
            int nid = -1;
            if (mNotificationId.containsKey(fromJid)) {
                nid = mNotificationId.get(fromJid);
            } else {
                // Numbering starts at 3 because the counter begins at 2 and is incremented first;
                // IDs are never reused.
                mLastNotificationId++;
                nid = mLastNotificationId;
                mNotificationId.put(fromJid, nid);
            }
            // Setup vibration

            boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
            if (vibraNotify) {
                mVibrator.vibrate(400);
            }

            // Send the notification to the system
            mNotificationManager.notify(nid, mNotification);
            mWakeLock.release();
        }
    }

    /**
     * Increments the sender's unread count. If the ticker setting is on, the message is parsed as
     * MsgParam JSON; if parsing fails or gives null, the raw text is shown under the name "小白保险".
     * A non-zero type sends the tap to MsgActivity, type 0 to ChatActivity.
     */
    private void setNotification(String fromJid, String fromUserId, String message) {
        int mNotificationCounter = 0;
        if (mNotificationCount.containsKey(fromJid)) {
            mNotificationCounter = mNotificationCount.get(fromJid);
        }
        mNotificationCounter = mNotificationCounter + 1;
        mNotificationCount.put(fromJid, mNotificationCounter);
        String fromUser = fromUserId;
        // An empty or null display name falls back to the JID.
        if (fromUserId != null && fromUserId.length() != 0) {
            fromUser = fromUserId;
        } else {
            fromUser = fromJid;
        }
        String tickerUserName = fromUser;
        boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);
        boolean isArthis = false;
        String messageSummary;
        if (isTicker) {
            MsgParam msgP = null;
            try {
                msgP = gson.fromJson(message, MsgParam.class);
            } catch (Exception e) {
            }
            if (msgP != null) {
                message = msgP.getContent();
                tickerUserName = msgP.getFromUserName();
                if (msgP.getType() == 0) {
                    isArthis = false;
                } else {
                    isArthis = true;
                }
            } else {
                tickerUserName = "小白保险";
                isArthis = false;
            }
            message.indexOf('\n');
            messageSummary = message;
            if (isArthis) {
                messageSummary = tickerUserName + ":\n" + messageSummary;
            }
        } else {
            messageSummary = fromUser;
        }
        mNotification = new Notification(R.drawable.icon, messageSummary, System.currentTimeMillis());
        Uri userNameUri = Uri.parse(fromJid);
        if (isArthis) {
            mMsgNotificationIntent.setData(userNameUri);
            mMsgNotificationIntent.putExtra("fromUserId", XiaoBao.splitJidAndServer(fromUserId));
            mMsgNotificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, and the latest extras replace earlier ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mMsgNotificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mNotification = Notification.Builder.recoverBuilder(this, mNotification).setContentTitle(tickerUserName).setContentText(message).setContentIntent(pendingIntent).build();

        } else {
            mNotificationIntent.setData(userNameUri);
            mNotificationIntent.putExtra("fromUserId", XiaoBao.splitJidAndServer(fromUserId));
            mNotificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mNotification = Notification.Builder.recoverBuilder(this, mNotification).setContentTitle(tickerUserName).setContentText(message).setContentIntent(pendingIntent).build();
        }

        // The badge number is set only from the second unread message on.
        if (mNotificationCounter > 1) {
            mNotification.number = mNotificationCounter;
        }
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    private void setLEDNotification() {
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
        if (isLEDNotify) {
            mNotification.ledARGB = Color.MAGENTA;
            // The LED blinks 300 ms on and 1000 ms off.
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }

    /**
     * Only resets the unread count; the notification stays visible, but its ID mapping is kept.
     */
    public void resetNotificationCounter(String userJid) {
        mNotificationCount.remove(userJid);
    }

    /**
     * Does nothing for a JID that has never had a notification.
     */
    public void clearNotification(String Jid) {
        if (mNotificationId.containsKey(Jid)) {
            int nid = mNotificationId.get(Jid);
            mNotificationManager.cancel(nid);
        }
    }

}
