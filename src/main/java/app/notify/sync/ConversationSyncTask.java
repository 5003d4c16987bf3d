/*
 * Syncs conversation last-message dates from a batch of group events in two phases. run() parses
 * each event's JSON into a ConversationInfo and keeps only the newest one per target id.
 * run(BasicCallback) then applies them: type 3 entries go through an asynchronous username lookup
 * completed by ConversationSyncCallback, while type 4 group entries and all other types finish at
 * once. run() must come first, or run(callback) sees an empty map and reports success immediately.
 */
package app.notify.sync;

import app.callbacks.UserInfoCache;
import app.model.ConversationInfo;
import app.protocol.GroupEvent;
import app.chat.cache.ConversationCache;
import base.json.JsonUtil;
import base.log.Logger;
import core.account.AppKeyProvider;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationSyncTask extends SyncTask {
	private static final String TAG = ConversationSyncTask.class.getSimpleName();

	private static final String[] TEXTS = {
			decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Keyed by targetId. It is filled by run() and read by run(callback).
	 */
	private Map<Long, ConversationInfo> conversations;

	// Strings are stored XOR-encoded with a five-value repeating key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public ConversationSyncTask(List<GroupEvent> l) {
		super(l);
		this.conversations = new HashMap<Long, ConversationInfo>();
	}

	@Override
	public final void run() {
		for (GroupEvent e : this.tasks) {
			// Events sent by the current account are skipped with a warning.
			if (AppKeyProvider.getUid() == e.getSenderId()) {
				Logger.warn(TAG, TEXTS[1]);
				continue;
			}
			ConversationInfo u = JsonUtil.fromJson(e.getContent().getRawJson(), ConversationInfo.class);
			// The event's timestamp replaces whatever the JSON supplied, so ordering follows
			// delivery time.
			u.timestamp = e.getTimestamp();
			ConversationInfo l = this.conversations.get(u.targetId);
			Logger.info(TAG, new StringBuilder(TEXTS[0]).append(u).toString());
			// For example, events for target 9 at times 100 and then 80 keep only the one at 100.
			// At equal timestamps the first one seen wins.
			if (l != null && l.timestamp >= u.timestamp) {
				continue;
			}
			this.conversations.put(u.targetId, u);
		}
		Logger.info(TAG, new StringBuilder(TEXTS[2]).append(this.conversations).toString());
	}
	
	@Override
	public final void run(BasicCallback s) {
		if (this.conversations.isEmpty()) {
			this.finish(s, 0, TEXTS[4]);
			return;
		}
		// Set before the loop because type 4 and default entries call finish synchronously inside
		// it. Each entry calls finish exactly once, so the last call triggers the report.
		this.pending = this.conversations.size();
		for (ConversationInfo conversationInfo : this.conversations.values()) {
			Logger.info(TAG, new StringBuilder(TEXTS[3]).append(conversationInfo).toString());
			String targetId = null;
			switch (conversationInfo.type) {
			case 3:
				UserInfoCache.fetchUserInfo(conversationInfo.targetId, new ConversationSyncCallback(this, conversationInfo, s));
				break;
			case 4:
				targetId = String.valueOf(conversationInfo.targetId);
				// Group conversations are looked up by the decimal string of the id with an empty
				// app key. The date is updated only when the conversation is cached, but finish
				// runs either way.
				if (ConversationCache.getInstance().getConversation(ConversationType.group, targetId, "") != null) {
					ConversationCache.getInstance().updateLastMsgDate(ConversationType.group, targetId, "", conversationInfo.timestamp);
				}
				this.finish(s, 0, TEXTS[4]);
				break;
			default:
				this.finish(s, 0, TEXTS[4]);
				break;
			}
		}
	}

}
