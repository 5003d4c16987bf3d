package com.velsafen.xiaobai.model;

import android.content.ContentValues;
import android.content.Intent;

import com.android.framework.util.LogUtil;
import com.google.gson.Gson;
import com.velsafen.xiaobai.db.MsgDBServer;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.service.WXBService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.Collection;

/**
 * IM 客户端（Smack）：连接 Constants.vbServer:vbPort，域名为 VB_SERVER_NAME，账号即 smackId。
 * 收到的聊天消息交给 WXBService.newMessage，联系人变化交给 rosterChanged，连接异常断开交给 postConnectionFailed。
 */
public class SmackImpl {

	/** IM 服务器的域名，jid 为 smackId@VB_SERVER_NAME */
	public static String VB_SERVER_NAME = Constants.vbServer;
	private static final String XMPP_RESOURCE = "wxb";

	private WXBService mService;
	private XMPPTCPConnection mXMPPConnection;
	private Roster mRoster;
	private boolean isLoginSuccess = false;
	private Gson gson = new Gson();

	public SmackImpl(WXBService service) throws Exception {
		mService = service;
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setHost(Constants.vbServer)
				.setPort(Constants.vbPort)
				.setXmppDomain(VB_SERVER_NAME)
				.setResource(XMPP_RESOURCE)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
				.build();
		mXMPPConnection = new XMPPTCPConnection(config);
	}

	/**
	 * 连接并登录，密码错误时返回 false，连接失败抛出异常
	 */
	public boolean login(String account, String password) throws Exception {
		mXMPPConnection.connect();
		mXMPPConnection.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				isLoginSuccess = false;
				String reason = e.getMessage();
				if (e instanceof XMPPException.StreamErrorException) {
					// WXBService 按 "stream:error (conflict)" 认出账号在别处登录
					reason = "stream:error (" + ((XMPPException.StreamErrorException) e).getStreamError().getCondition() + ")";
				}
				mService.postConnectionFailed(reason);
			}
		});
		registerRosterListener();
		registerMessageListener();
		try {
			mXMPPConnection.login(account, password);
		} catch (SASLErrorException e) {
			LogUtil.Log("xmpp login failed: " + e.getMessage());
			mXMPPConnection.disconnect();
			return false;
		}
		isLoginSuccess = mXMPPConnection.isAuthenticated();
		WXBService.isLocalConnection = isLoginSuccess;
		return isLoginSuccess;
	}

	private void registerRosterListener() {
		mRoster = Roster.getInstanceFor(mXMPPConnection);
		mRoster.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<Jid> addresses) {
				mService.rosterChanged();
			}

			@Override
			public void entriesUpdated(Collection<Jid> addresses) {
				mService.rosterChanged();
			}

			@Override
			public void entriesDeleted(Collection<Jid> addresses) {
				mService.rosterChanged();
			}

			@Override
			public void presenceChanged(Presence presence) {
			}
		});
	}

	/**
	 * 收到的消息：是消息对象(MsgParam json)时存入本地消息库并通知未读数，然后交给 WXBService
	 */
	private void registerMessageListener() {
		ChatManager.getInstanceFor(mXMPPConnection).addIncomingListener(
				new IncomingChatMessageListener() {
					@Override
					public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
						String body = message.getBody();
						if (body == null) {
							return;
						}
						MsgParam pa = null;
						try {
							pa = gson.fromJson(body, MsgParam.class);
						} catch (Exception e) {
						}
						if (pa != null) {
							addMsgToDB(pa);
						}
						mService.newMessage(from.toString(), body);
					}
				});
	}

	private void addMsgToDB(MsgParam pa) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		values.put("fromSmarkId", pa.getFromSmarkId());
		values.put("fromUserName", pa.getFromUserName());
		values.put("fromUserId", pa.getFromUserId());
		values.put("toSmarkId", pa.getToSmarkId());
		values.put("toUserName", pa.getToUserName());
		values.put("toUserId", pa.getToUserId());
		values.put("sentTime", pa.getSentTime());
		values.put("content", pa.getContent());
		values.put("fromStatus", pa.getFromStatus());
		values.put("isAritent", pa.getIsAritent());
		values.put("link", pa.getLink());
		values.put("pic", pa.getPic());
		values.put("msgType", pa.getMsgType() ? 1 : 0);
		values.put("title", pa.getTitle());
		values.put("onlyId", pa.getOnlyId());
		values.put("direct", 1);
		values.put("type", pa.getType());
		mService.getContentResolver().insert(MsgProvider.CONTENT_URI, values);
		new MsgDBServer(mService).addMsg(pa);
		mService.sendBroadcast(new Intent("com.velsafen.xiaobai.im.all.count.recevice"));
	}

	public boolean logout() {
		isLoginSuccess = false;
		try {
			mXMPPConnection.disconnect();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isAuthenticated() {
		return mXMPPConnection.isAuthenticated();
	}

	public boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	public void setLoginSucces(boolean isLoginSuccess) {
		this.isLoginSuccess = isLoginSuccess;
	}

	/** 发送聊天消息，未连接或对方id无效时返回 false */
	public boolean sendMessage(String user, String message) {
		try {
			ChatManager.getInstanceFor(mXMPPConnection)
					.chatWith(JidCreate.entityBareFrom(user)).send(message);
			return true;
		} catch (Exception e) {
			LogUtil.Log("sendMessage failed: " + e.getMessage());
			return false;
		}
	}

	/** 上线 */
	public void setStatusFromConfig() {
		try {
			mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
		} catch (Exception e) {
			LogUtil.Log("setStatus failed: " + e.getMessage());
		}
	}

	/** 下线 */
	public void setStatusOffline() {
		isLoginSuccess = false;
		if (mXMPPConnection.isAuthenticated()) {
			try {
				mXMPPConnection.sendStanza(new Presence(Presence.Type.unavailable));
			} catch (Exception e) {
			}
		}
	}

	public String getNameForJID(String jid) {
		try {
			RosterEntry entry = mRoster.getEntry(JidCreate.bareFrom(jid));
			if (entry != null && entry.getName() != null) {
				return entry.getName();
			}
		} catch (Exception e) {
		}
		return jid;
	}

	public void addRosterItem(String user, String alias, String group) throws Exception {
		mRoster.createItemAndRequestSubscription(JidCreate.bareFrom(user), alias,
				new String[] { group });
	}

	public void addRosterGroup(String group) {
		mRoster.createGroup(group);
	}

	public void removeRosterItem(String user) throws Exception {
		mRoster.removeEntry(mRoster.getEntry(JidCreate.bareFrom(user)));
	}

	public void moveRosterItemToGroup(String user, String group) throws Exception {
		RosterEntry entry = mRoster.getEntry(JidCreate.bareFrom(user));
		for (RosterGroup old : entry.getGroups()) {
			old.removeEntry(entry);
		}
		RosterGroup rosterGroup = mRoster.getGroup(group);
		if (rosterGroup == null) {
			rosterGroup = mRoster.createGroup(group);
		}
		rosterGroup.addEntry(entry);
	}

	public void renameRosterItem(String user, String newName) throws Exception {
		mRoster.getEntry(JidCreate.bareFrom(user)).setName(newName);
	}

	public void renameRosterGroup(String group, String newGroup) {
		try {
			mRoster.getGroup(group).setName(newGroup);
		} catch (Exception e) {
			LogUtil.Log("renameRosterGroup failed: " + e.getMessage());
		}
	}

	public void requestAuthorizationForRosterItem(String user) {
		try {
			mXMPPConnection.sendStanza(new Presence(JidCreate.bareFrom(user), Presence.Type.subscribe));
		} catch (Exception e) {
			LogUtil.Log("requestAuthorization failed: " + e.getMessage());
		}
	}
}
