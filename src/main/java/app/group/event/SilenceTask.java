/*
 * Applies a group silence event: it records the mute state for the listed members, then, when the
 * group's conversation exists or may be created, builds an event-notification message in it and
 * dispatches it. execute forwards the event's fields plus the resolved user list to applySilence.
 * applySilence is synchronized, so calls on one task instance run one at a time. Type 1 sets
 * silence and type 2 cancels it. Any other type skips the store update and passes a null
 * notification type to GroupEventContent.create.
 */
package app.group.event;

import app.conversation.AccountManager;
import app.conversation.ContentStore;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupEventContent;
import app.dispatch.EventDispatcher;
import app.protocol.GroupEvent;
import app.chat.cache.ConversationCache;
import app.store.GroupSilenceStore;
import base.log.Logger;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class SilenceTask extends GroupEventTask {

	private static final String TAG = SilenceTask.class.getSimpleName();

	/**
	 * Roles by index: 0 is passed to createMessage, 1 is logged when nothing is posted, 2 is the
	 * dispatch key, and 3 is the flag name read from ContentStore.
	 */
	private static final String[] TAGS = {
			decode(""), decode(""), decode(""), decode("")
	};

	// Strings are stored XOR-encoded with a five-value repeating key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the position, for example i = 7 gives 7 % 5 = 2 and key 66.
			// Since XOR undoes itself, running a string through twice restores it.
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 66;
				break;
			case 3:
				key = 117;
				break;
			default:
				key = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	public SilenceTask(GroupEvent event) {
		super(event);
	}

	@Override
	protected final void execute(List<String> users) {
		this.applySilence(
				event.getSenderId(), event.getGroupId(), event.getMessageId(),
				event.getMemberIds(), users, 
				event.getTimestamp(), 
				event.getType());
	}
	
	private synchronized void applySilence(
			long senderId, long groupId, long messageId, List<Long> members, List<String> users, long timestamp, int type) {
		// Null means "leave the store untouched", which is the case for every type other than 1 or
		// 2.
		Boolean s = null;
		if (type == 1) {
			s = true;
		} else if (type == 2) {
			s = false;
		}
		if (s != null) {
			GroupSilenceStore.getInstance().setKeepSilence(groupId, members, s);
		}
		// When the current account is among the affected members, the notice is posted even if the
		// quiet flag is set.
		boolean isMe = members.contains(AccountManager.getMyUid());
		ChatConversation conv = ConversationCache.getInstance().getGroupConversation(groupId);
		int quietRefresh = ContentStore.getFlag(groupId, TAGS[3]);
		// A missing conversation is created only when the flag is 0 or the current user is
		// affected. Otherwise conv stays null and the else branch only logs.
		if (conv == null && (quietRefresh == 0 || isMe)) {
			conv = ConversationCache.getInstance().createGroupConversation(groupId);
		}
		// The same condition also gates an existing conversation. For example, with flag 1, isMe
		// false and conv cached, nothing is posted.
		if (conv != null && (quietRefresh == 0 || isMe)) {
			EventNotificationContent.EventNotificationType eventType = null;
			if (type == 1) {
				eventType = EventNotificationContent.EventNotificationType.group_member_keep_silence;
			} else if (type == 2) {
				eventType = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
			}
			GroupEventContent content = GroupEventContent.create(groupId, senderId, eventType, members, users, null);
			// When create returns null, no message is built or dispatched and nothing is logged.
			if (content != null) {
				Message message = conv.createMessage(content, "", TAGS[0], "", timestamp, messageId, "");
				EventDispatcher.getInstance();
				EventDispatcher.dispatch(0, TAGS[2], message);
			}
		} else {
			Logger.debug(TAG, TAGS[1]);
		}
	}
	
}
