/*
 * Finishes one single-conversation entry of ConversationSyncTask after a username lookup. If the
 * lookup returns at least one name, the first name plus the app key for the target id locate the
 * single conversation. If that conversation is cached, its last-message date is set to the synced
 * timestamp.
 */
package app.notify.sync;

import app.callbacks.UserInfoCache;
import app.model.ConversationInfo;
import app.chat.cache.ConversationCache;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

final class ConversationSyncCallback extends UserInfoCache.GetUsernamesCallback {

	final ConversationSyncTask owner;

	final ConversationInfo conversation;

	final BasicCallback callback;

	ConversationSyncCallback(ConversationSyncTask o, ConversationInfo c, BasicCallback s) {
		super(false);
		this.owner = o;
		this.conversation = c;
		this.callback = s;
	}

	@Override
	public final void gotResult(int code, String msg, List<String> result) {
		if (result != null && !result.isEmpty()) {
			String username = result.get(0);
			String appKey = UserInfoCache.getAppKey(this.conversation.targetId);
			if (ConversationCache.getInstance().getConversation(
					ConversationType.single,
					username, 
					appKey) != null) {
				ConversationCache.getInstance().updateLastMsgDate(
						ConversationType.single, 
						username, 
						appKey, 
						this.conversation.timestamp);
			}
		}
		// This is reached on every outcome, including a failed or empty lookup, so the lookup's
		// code becomes this entry's result in the owner's aggregated report.
		this.owner.finish(this.callback, code, msg);
	}
	
}
