/*
 * Follows the same two-phase flow as conversation sync, but keyed by group id and using event
 * sequence numbers as versions. run() parses each event not sent by the current account into a
 * GroupInfo, stores the first one per group id, and passes the versions of later ones into it.
 * run(callback) then sets last-message dates, through a username lookup for type 3 or on the
 * cached group conversation for type 4.
 */
package app.notify.sync;

import app.callbacks.UserInfoCache;
import app.conversation.model.ChatConversation;
import app.model.GroupInfo;
import app.protocol.GroupEvent;
import app.chat.cache.ConversationCache;
import base.json.JsonUtil;
import base.log.Logger;
import core.account.AppKeyProvider;

import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSyncTask extends SyncTask {

	private static final String TAG = GroupSyncTask.class.getSimpleName();

	private static final String[] TEXTS = {
			decode(""), decode(""), decode(""), decode("")
	};

	private Map<Long, GroupInfo> groups;

	// Strings are stored XOR-encoded with a five-value repeating key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 38;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 62;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public GroupSyncTask(List<GroupEvent> l) {
		super(l);
		this.groups = new HashMap<Long, GroupInfo>();
	}

	@Override
	public final void run() {
		for (GroupEvent e : this.tasks) {
			if (AppKeyProvider.getUid() == e.getSenderId()) {
				Logger.warn(TAG, TEXTS[1]);
				continue;
			}
			GroupInfo g = JsonUtil.fromJson(e.getContent().getRawJson(), GroupInfo.class);
			// The sequence number, not any JSON field, becomes the version.
			g.setVersion(e.getSequence());
			GroupInfo l = this.groups.get(g.groupId);
			Logger.info(TAG, new StringBuilder(TEXTS[0]).append(g).toString());
			// Later events for the same group never replace the stored entry. Only their version
			// is handed to updateVersion on the kept one.
			if (l == null) {
				this.groups.put(g.groupId, g);
			} else {
				l.updateVersion(g.getVersion());
			}
		}
		Logger.info(TAG, new StringBuilder(TEXTS[2]).append(this.groups).toString());
	}
	
	@Override
	public final void run(BasicCallback s) {
		if (this.groups.isEmpty()) {
			this.finish(s, 0, TEXTS[3]);
			return;
		}
		// Counted before looping, since non-type-3 entries call finish synchronously inside the
		// loop.
		this.pending = this.groups.size();
		for (GroupInfo groupInfo : this.groups.values()) {
			Long groupId = groupInfo.groupId;
			ChatConversation conv = null;
			int type = groupInfo.type;
			if (3 == type) {
				UserInfoCache.fetchUserInfo(groupInfo.groupId, new GroupSyncCallback(this, groupId, groupInfo, s));
			} else if (4 == type) {
				conv = ConversationCache.getInstance().getGroupConversation(groupInfo.groupId);
				if (conv != null) {
					conv.setLastMsgDate(groupInfo.getVersion());
				}
				this.finish(s, 0, TEXTS[3]);
			} else {
				this.finish(s, 0, TEXTS[3]);
			}
		}
	}

}
