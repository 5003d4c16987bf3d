/*
 * Conversation implementation that keeps message state on the ChatMessage objects themselves
 * rather than in storage. Saving a message stamps it with a wrapping sequence number and may make
 * it the cached last message. Each update method checks a feature flag, rejects null input with an
 * error log and then changes the message cast to ChatMessage. Receipt updates touch only the
 * conversation's latest message. The unread-count methods log and return 0 or false, and
 * retraction reports an error through its callback. Log texts and flag keys come from the z table
 * filled once in the static block.
 */
package app.conversation.model;

import app.callbacks.FeatureFlags;
import app.chat.cache.ConversationCache;
import app.log.Logger;
import app.receipt.MessageReceipt;
import app.request.UserInfoListRequest;
import app.task.Task;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ConversationImpl extends ChatConversation
{
	/**
	 * Hands out sequence numbers from 0 through Integer.MAX_VALUE - 1, and being synchronized
	 * keeps two concurrent callers from getting the same number. Example: with sequence at
	 * MAX_VALUE - 1 the call returns that value and leaves MAX_VALUE, so the next call resets to 0
	 * and returns 0.
	 */
	private synchronized int nextSequence()
	{
		if (sequence == Integer.MAX_VALUE)
		{
			sequence = 0;
		}

		return sequence++;
	}

	@Override
	protected final Message saveMessage(ChatMessage message)
	{
		message.setSequence(nextSequence());
		// Because the test is >=, a message with the same create time as the current last message
		// still replaces it in the cache.
		if (message.getCreateTime() >= getLastMsgDate())
		{
			ConversationCache.getInstance().setLastMessage(
			        type, targetId, appKey, message);
		}

		return message;
	}

	@Override
	public final boolean markMessagesRead(Collection<Long> messageServerIds)
	{
		if (!FeatureFlags.isEnabled(z[28], null))
			return false;

		// Only the latest message can be credited: each id equal to its server id adds one
		// receipt, so an id listed twice adds two. The method returns true once the flag passes,
		// even if no id matched.
		for (Long serverId : messageServerIds)
		{
			ChatMessage lastMsg = (ChatMessage) getLatestMessage();
			if (lastMsg != null
			        && serverId.equals(lastMsg.getServerMessageId()))
			{
				lastMsg.addReceiptCount(1);
			}
		}

		return true;
	}

	@Override
	public final Task<Void> updateReceipts(Collection<MessageReceipt> receipts)
	{
		if (!FeatureFlags.isEnabled(z[23], null))
		{
			return null;
		}

		// Only a receipt for the latest message is applied, and if several match, the last one in
		// the collection wins.
		for (MessageReceipt receipt : receipts)
		{
			ChatMessage lastMsg = (ChatMessage) getLatestMessage();
			if (lastMsg != null
			        && receipt.getServerMessageId() == lastMsg.getServerMessageId())
			{
				lastMsg.setUnreceiptCnt(receipt.getUnreceiptCnt());
				lastMsg.setUnreceiptMtime(receipt.getUnreceiptMtime());
			}
		}
		return Task.forResult(null);
	}

	@Override
	public final boolean updateMessageReceipt(Message message,
	                                    int firstUnreceiptSeq,
	                                    long mtime)
	{
		if (!FeatureFlags.isEnabled(z[29], null))
		{
			return false;
		}

		ChatMessage msg = (ChatMessage) message;
		// Only strictly newer data is applied: with a stored mtime of 100, an mtime of 100 returns
		// false and 101 overwrites both count and time.
		if (mtime > msg.getUnreceiptMtime())
		{
			msg.setUnreceiptCnt(firstUnreceiptSeq);
			msg.setUnreceiptMtime(mtime);
			return true;
		}

		return false;
	}

	@Override
	public final Task<Long> fetchCount(long serverId, long uncheckRead)
	{
		// Returns an already completed task holding 0 and makes no request.
		Logger.debug(tag, z[27]);
		return Task.forResult(0L);
	}

	@Override
	public final boolean updateMessageTimestamp(Message message, long timestamp)
	{
		if (!FeatureFlags.isEnabled(z[18], null))
			return false;

		((ChatMessage) message).setTimestamp(timestamp);
		return true;
	}

	@Override
	public final boolean updateMessageContent(Message message, MessageContent content)
	{
		if (!FeatureFlags.isEnabled(z[13], null))
			return false;

		if (message == null || content == null)
		{
			Logger.error(tag, z[14] + message + z[12]
			        + content);
			return false;
		}

		ChatMessage chatMessage = (ChatMessage) message;
		// The content type is stored both as the enum and as its toString name, so both follow the
		// new content.
		chatMessage.setContentType(content.getContentType());
		chatMessage.setContentTypeName(content.getContentType().toString());
		chatMessage.setContent(content);
		return true;
	}

	@Override
	public final boolean updateMessageStatus(Message message, MessageStatus status)
	{
		if (!FeatureFlags.isEnabled(z[25], null))
			return false;

		if (message == null || status == null)
		{
			Logger.error(tag, z[8] + message + z[24]
			        + status);
			return false;
		}

		ChatMessage chatMsg = (ChatMessage) message;
		chatMsg.setStatus(status);
		return true;
	}

	@Override
	public final boolean updateMessageServerId(Message message, Long serverId)
	{
		if (!FeatureFlags.isEnabled(z[7], null))
		{
			return false;
		}

		// Server ids must be positive; 0 or below is logged and rejected.
		if (message == null || serverId <= 0)
		{
			Logger.error(tag, z[8] + message + z[9]
			        + serverId);
			return false;
		}

		ChatMessage chatMsg = (ChatMessage) message;
		chatMsg.setServerMessageId(serverId);
		return true;
	}

	@Override
	public final void setDbPath(String dbPath)
	{
		Logger.debug(tag, z[26]);
	}

	@Override
	public final void setOwnerId(String ownerId)
	{
		Logger.debug(tag, z[17]);
	}

	/**
	 * This and the other unread-count methods below only write a debug log and return 0 or false,
	 * whatever the conversation holds.
	 */
	@Override
	public final synchronized int computeUnreadCount()
	{
		Logger.debug(tag, z[19]);
		return 0;
	}

	/**
	 * The three updateMessageExtra overloads share one flag key and one set of log texts; they
	 * differ only in which typed setter they call on the content.
	 */
	@Override
	public boolean updateMessageExtra(Message msg, String key,
	        Boolean value)
	{
		if (!FeatureFlags.isEnabled(z[5], null))
			return false;

		// A message without content is rejected too, since the extra is stored on the content.
		if (msg == null || msg.getContent() == null || key == null
		        || value == null)
		{
			Logger.error(tag, z[6] + msg
			        + z[4] + key
			        + z[3] + value);
			return false;
		}

		((ChatMessage) msg).getContent().setBooleanExtra(key, value);
		return true;
	}

	@Override
	public boolean updateMessageExtra(Message msg,
	        String key, Number value)
	{
		if (!FeatureFlags.isEnabled(z[5], null))
			return false;

		if (msg == null || msg.getContent() == null || key == null
		        || value == null)
		{
			Logger.error(tag, z[6] + msg
			        + z[4] + key
			        + z[3] + value);
			return false;
		}

		((ChatMessage) msg).getContent().setNumberExtra(key, value);
		return true;
	}

	@Override
	public boolean updateMessageExtra(Message msg, String key,
	        String value)
	{
		if (!FeatureFlags.isEnabled(z[5], null))
			return false;

		if (msg == null || msg.getContent() == null || key == null
		        || value == null)
		{
			Logger.error(tag, z[6] + msg
			        + z[4] + key
			        + z[3] + value);
			return false;
		}

		((ChatMessage) msg).getContent().setStringExtra(key, value);
		return true;
	}

	@Override
	public boolean updateMessageExtras(Message msg,
	        Map<String, String> values)
	{
		if (!FeatureFlags.isEnabled(z[20], null))
		{
			return false;
		}

		if (msg == null || msg.getContent() == null || values == null)
		{
			Logger.error(tag, z[22] + msg
			        + z[21] + values);
			return false;
		}

		((ChatMessage) msg).getContent().setExtras(values);
		return true;
	}

	@Override
	protected final boolean addUnreadCount(long serverMsgId)
	{
		Logger.debug(tag, z[1]);
		return false;
	}

	@Override
	protected final String resolveDisplayName()
	{
		return title;
	}

	/**
	 * Retraction is always refused: after logging, the callback receives error code 871326
	 * together with the text z[16].
	 */
	@Override
	public void retractMessage(Message message, BasicCallback callback)
	{
		Logger.debug(tag, z[15]);
		FeatureFlags.notifyError(callback, 871326, z[16]);
	}

	@Override
	public Object getTargetInfo()
	{
		if (!FeatureFlags.isEnabled(z[0], null))
		{
			return null;
		}

		// Built once and cached, so later calls return the same object without a new request.
		if (targetInfo == null)
		{
			// targetId must parse as a long, or Long.parseLong throws NumberFormatException.
			ChatRoomInfoImpl room = new ChatRoomInfoImpl(Long.parseLong(targetId));

			// The room name is set only when the title differs from the target id.
			if (!targetId.equals(title))
			{
				room.setName(title);
			}

			// targetInfo is assigned before the request starts, so the caller gets the room at
			// once, and the request's result goes to a ConversationInfoCallback for this
			// conversation.
			targetInfo = room;

			new UserInfoListRequest(Collections.singleton(Long.parseLong(targetId)),
			        new ConversationInfoCallback(this), false).execute();
		}

		return targetInfo;
	}

	@Override
	public int getUnReadMsgCnt()
	{
		Logger.debug(tag, z[10]);
		return 0;
	}

	@Override
	public synchronized boolean setUnReadMessageCnt(int count)
	{
		Logger.debug(tag, z[2]);
		return false;
	}

	@Override
	public synchronized boolean resetUnreadCount()
	{
		Logger.debug(tag, z[11]);
		return false;
	}

	/**
	 * Next sequence number to hand out; as a private field it is read and written only through
	 * nextSequence.
	 */
	private int sequence = 0;

	static final String tag = ConversationImpl.class.getSimpleName();
	/**
	 * Table of 30 log texts and flag keys that the methods above index directly.
	 */
	private static final String[] z;

	/**
	 * Fills z in index order 0 to 29. Each pass XOR-decodes str by character position modulo 5 and
	 * stores it at index i, and the switch on j then moves i and j one step on. The first pass
	 * arrives with j = -1 and fills index 0, and case 28 stores index 29 and ends the loop.
	 */
	static
	{
		// decodes the string table
		String[] strings = new String[30];
		{
			int decoding, pos, len;
			int i = 0, j = -1;
			String str = "";
			decode: while (true)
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
				// Alternates two states: with decoding 1 it XORs one character and advances pos,
				// and with decoding 0 it checks whether pos has reached len and, if so, interns
				// the result.
				for (;;)
				{
					if (decoding == 0)
					{
						if (len > pos)
						{
							decoding = 1;
							continue;
						}
						str = new String(chars).intern();
						break;
					}
					int k = pos;
					for (;;)
					{
						chars[pos] ^= k % 5 == 0 ? '\t'
								: k % 5 == 1 ? 'T'
										: k % 5 == 2 ? '-'
												: k % 5 == 3 ? '\007' : '&';
						k++;
						if (len != 0)
						{
							break;
						}
						pos = len;
					}
					pos = k;
					decoding = 0;
				}

				switch (j)
				{
				case 0:
					strings[i] = str;
					i = 2;
					str = "";
					j = 1;
					break;
				case 1:
					strings[i] = str;
					i = 3;
					str = "";
					j = 2;
					break;
				case 2:
					strings[i] = str;
					i = 4;
					str = "";
					j = 3;
					break;
				case 3:
					strings[i] = str;
					i = 5;
					str = "";
					j = 4;
					break;
				case 4:
					strings[i] = str;
					i = 6;
					str = "";
					j = 5;
					break;
				case 5:
					strings[i] = str;
					i = 7;
					str = "";
					j = 6;
					break;
				case 6:
					strings[i] = str;
					i = 8;
					str = "";
					j = 7;
					break;
				case 7:
					strings[i] = str;
					i = 9;
					str = "";
					j = 8;
					break;
				case 8:
					strings[i] = str;
					i = 10;
					str = "";
					j = 9;
					break;
				case 9:
					strings[i] = str;
					i = 11;
					str = "";
					j = 10;
					break;
				case 10:
					strings[i] = str;
					i = 12;
					str = "";
					j = 11;
					break;
				case 11:
					strings[i] = str;
					i = 13;
					str = "";
					j = 12;
					break;
				case 12:
					strings[i] = str;
					i = 14;
					str = "";
					j = 13;
					break;
				case 13:
					strings[i] = str;
					str = "";
					j = 14;
					i = 15;
					break;
				case 14:
					strings[i] = str;
					i = 16;
					j = 15;
					str = "";
					break;
				case 15:
					strings[i] = str;
					i = 17;
					j = 16;
					str = "";
					break;
				case 16:
					strings[i] = str;
					i = 18;
					j = 17;
					str = "";
					break;
				case 17:
					strings[i] = str;
					i = 19;
					j = 18;
					str = "";
					break;
				case 18:
					strings[i] = str;
					i = 20;
					j = 19;
					str = "";
					break;
				case 19:
					strings[i] = str;
					i = 21;
					j = 20;
					str = "";
					break;
				case 20:
					strings[i] = str;
					i = 22;
					j = 21;
					str = "";
					break;
				case 21:
					strings[i] = str;
					i = 23;
					j = 22;
					str = "";
					break;
				case 22:
					strings[i] = str;
					i = 24;
					j = 23;
					str = "";
					break;
				case 23:
					strings[i] = str;
					i = 25;
					j = 24;
					str = "";
					break;
				case 24:
					strings[i] = str;
					i = 26;
					j = 25;
					str = "";
					break;
				case 25:
					strings[i] = str;
					i = 27;
					j = 26;
					str = "";
					break;
				case 26:
					strings[i] = str;
					i = 28;
					j = 27;
					str = "";
					break;
				case 27:
					strings[i] = str;
					i = 29;
					j = 28;
					str = "";
					break;
				case 28:
					strings[i] = str;
					break decode;
				default:
					strings[i] = str;
					i = 1;
					j = 0;
					str = "";
				}
			}
			z = strings;
		}
	}
}
