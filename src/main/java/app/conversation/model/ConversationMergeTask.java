/*
 * Continuation run after a conversation's roaming-message merge task finishes. If the logged-in
 * account has changed since the task was built, it ignores the result. Otherwise, on a true
 * result, it merges the roaming messages into the conversation, posts an OfflineMessageEvent for
 * those whose server ids were listed as offline, and posts a ConversationRefreshEvent when a
 * refresh is pending. All of its inputs are fixed at construction.
 */
package app.conversation.model;

import app.conversation.AccountManager;
import app.event.EventBus;
import app.log.Logger;
import app.task.Callback;
import app.task.Task;

import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ConversationMergeTask implements Callback
{
	ConversationMergeTask(ChatConversation conversation,
		                     long targetUID,
		                     List<ChatMessage> roamingMsgs,
		                     Collection<Long> offlineMsgs,
		                     Collection<Long>hasPendingRefreshUID)
	{
		this.conversation = conversation;
		uid = targetUID;
		messages = roamingMsgs;
		serverIds = offlineMsgs;
		pendingRefresh = hasPendingRefreshUID;
	}

	@Override
	public final Object handleResult(Task<?> conversationMergeTask)
	{
		// A different current UID means the messages belong to another account, so nothing is
		// merged and false is returned.
		if (uid != AccountManager.getCurrentUid())
		{
			Logger.warn(strings[0], strings[1]);
			return false;
		}

		Task<Boolean> mergeTask = (Task<Boolean>) conversationMergeTask;

		// A null result counts as failure here, but it is still returned unchanged at the end.
		if (mergeTask.getResult() != null && mergeTask.getResult())
		{
			ChatConversation.mergeRoamingMessages(conversation, messages);

			if (!serverIds.isEmpty())
			{
				if (messages != null)
				{
					List<Message> offlineMessages = new ArrayList<Message>();
					Iterator<ChatMessage> iterator = messages.iterator();
					while (iterator.hasNext())
					{
						ChatMessage msg = iterator.next();
						// Only roaming messages whose server id is in serverIds are reported, and
						// if none match, the event is still posted with an empty list.
						if (serverIds.contains(msg.getServerMessageId()))
						{
							offlineMessages.add(msg);
						}
					}
					EventBus.getInstance().post(new OfflineMessageEvent(conversation, offlineMessages));
				}
			}

			// The refresh event depends only on pendingRefresh being non-empty, not on its
			// contents.
			if (!pendingRefresh.isEmpty())
			{
				EventBus.getInstance().post(new ConversationRefreshEvent(
				        conversation,
				        ConversationRefreshEvent.Reason.MSG_ROAMING_COMPLETE));
			}
		}

		return mergeTask.getResult();
	}

	final ChatConversation conversation;
	final long uid;
	final List<ChatMessage> messages;
	final Collection<Long> serverIds;
	final Collection<Long> pendingRefresh;

	private static final String[] strings;

	/**
	 * Fills the two log strings with the same position-modulo-5 XOR scheme: the default branch
	 * stores index 0, and case 0 stores index 1 and stops.
	 */
	static
	{
		// decodes the string table
		String[] values = new String[2];
		int decoding, pos, len;
		int i = 0, j = -1;
		String str = "";
		decode:
		for (;;)
		{
			char[] chars = str.toCharArray();
			len = chars.length;
			if (len <= 1)
			{
				pos = 0;
				decoding = 1;
			} else
			{
				pos = 0;
				decoding = 0;
			}
			for (;;)
			{
				if (decoding != 0)
				{
					int k = pos;
					for (;;)
					{
						chars[pos] ^= k % 5 == 0 ? '\n'
								: k % 5 == 1 ? 'Z'
										: k % 5 == 2 ? '6'
												: k % 5 == 3 ? 'B' : '\t';
						++k;
						if (len != 0)
						{
							break;
						}
						pos = len;
					}
					pos = k;
					decoding = 0;
				} else
				{
					if (len <= pos)
					{
						str = new String(chars).intern();
						break;
					}
					decoding = 1;
				}
			}

			switch (j)
			{
				case 0:
				{
					values[i] = str;
					break decode;
				}
				default:
				{
					values[i] = str;
					i = 1;
					j = 0;
					str = "";
				}
			}
		}
		strings = values;
	}
}
