package com.android.framework.vb;

/**
 * IM 连接状态回调：connectedState 为 WXBService 的 CONNECTED/CONNECTING/DISCONNECTED，reason 为原因
 */
public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState, String reason);
}
