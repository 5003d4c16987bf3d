/*
 * Finishes one type 3 entry of GroupSyncTask. On code 0 with a non-empty username list, the first
 * username plus the app key looked up for the id locate a cached single conversation. That
 * conversation's last-message date is set to the entry's version, and owner.finish then always
 * reports the lookup's code and message.
 */
package app.notify.sync;

import app.callbacks.UserInfoCache;
import app.conversation.model.ChatConversation;
import app.model.GroupInfo;
import app.chat.cache.ConversationCache;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

final class GroupSyncCallback extends UserInfoCache.GetUsernamesCallback {

	final GroupSyncTask owner;
	final Long groupId;
	final GroupInfo group;
	final BasicCallback callback;
	
	GroupSyncCallback(GroupSyncTask o, Long g, GroupInfo i, BasicCallback s) {
		this.owner = o;
		this.groupId = g;
		this.group = i;
		this.callback = s;
	}

	@Override
	public final void gotResult(int code, String msg, List<String> result) {
		if (0 == code && !result.isEmpty()) {
			String username = result.get(0);
			String appKey = UserInfoCache.getAppKey(this.groupId);
			ChatConversation conv = ConversationCache.getInstance().getSingleConversation(username, appKey);
			if (conv != null) {
				// The version is the event sequence assigned in GroupSyncTask.run, not a time read
				// from the JSON.
				conv.setLastMsgDate(this.group.getVersion());
			}
		}
		this.owner.finish(this.callback, code, msg);
	}
	
}
