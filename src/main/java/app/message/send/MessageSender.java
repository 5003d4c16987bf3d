/*
 * Turns server message records and events into ChatMessage objects and puts them into their
 * conversations. buildMessages is the batch path. For each record it builds sending options and
 * picks send or receive by comparing the sender uid with the current account. It then parses the
 * content through buildMessage, finds the conversation once, counts unread messages and inserts
 * the sorted batch in one call. createMessageFromRecord and createMessageFromEvent are the
 * single-message path, passing one built message through toMessage, which inserts it into its
 * conversation. buildMessage checks the parsed JSON, fills defaults for a missing target type and
 * app keys, and sets the status from the direction.
 */
package app.message.send;

import android.text.TextUtils;

import app.chat.base.json.JsonUtil;
import app.chat.base.log.Logger;
import app.chat.base.task.Task;
import app.chat.common.config.AppKeyProvider;
import app.chat.ext.json.tree.JsonMap;
import app.chat.im.AccountManager;
import app.chat.cache.ConversationCache;
import app.conversation.model.ChatConversation;
import app.chat.im.model.ChatMessage;
import app.chat.im.protocol.record.MessageEvent;
import app.chat.im.protocol.record.MessageReceipt;
import app.chat.im.protocol.record.MessageRecord;
import app.chat.im.report.ChatEventSender;
import app.chat.im.util.Comparators;
import app.chat.im.util.StringUtil;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utility class to build messages from message records and events.
 */
public final class MessageSender {
    /**
     * Strings used by this class, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // Each decoded string lands at the same index as its source, so the rest of the class
        // refers to log text only by position in STRINGS.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // the first character is always decoded, the rest while any are left
            do {
                // The key cycles through five values by index mod 5, so for example index 7 uses
                // position 2 and index 10 uses position 0 again.
                int position = index % 5;
                int key = position == 0 ? 87 : position == 1 ? 22 : position == 2 ? 60 : position == 3 ? 115 : 90;
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            // intern returns the pooled instance, so equal decoded strings share one object.
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Build a batch of messages and hand them to their conversation.
     *
     * @param convUniqueMsgId   passed on to the conversation
     * @param msgRecordList     Message record list
     * @param sendMsgReceiptMap Receipt of send message <MessageId, Message Receipt>
     * @param serverIds         server ids of received messages that may count as unread
     * @param lastOfflineMsg    passed on to the conversation
     * @return Task whose result is the built message list, or null if no message or conversation
     *         was found or the conversation's task did not yield true
     */
    public static Task<List<ChatMessage>> buildMessages(long convUniqueMsgId, List<MessageRecord> msgRecordList, Map<Long, MessageReceipt> sendMsgReceiptMap, Collection<Long> serverIds, Collection<Long> lastOfflineMsg) {

        // build messages
        List<ChatMessage> chatMessages = new ArrayList<>();
        // Set from the first message that builds successfully and then reused for the whole batch;
        // later messages are attached to it without a lookup of their own.
        ChatConversation conv = null;
        // Sum of msgCount over received messages that are newer than the conversation's last read
        // time and whose server id appears in serverIds.
        long unreadMessageCount = 0;
        ChatMessage lastMessage = null;
        long myUid = AccountManager.getCurrentUid();
        for (MessageRecord msgRecord : msgRecordList) {
            MessageSendingOptions option = new MessageSendingOptions();
            // The options are rebuilt for each record from that record's notification settings, so
            // no setting leaks from one record to the next.
            option.setShowNotification(!msgRecord.getOptions().getNoNotification());
            option.setCustomNotificationEnabled(msgRecord.getBody().getNotification().getCustomNotificationEnabled());
            option.setNotificationTitle(msgRecord.getBody().getNotification().getTitle().asString());
            option.setNotificationText(msgRecord.getBody().getNotification().getText().asString());
            option.setNotificationAtPrefix(msgRecord.getBody().getNotification().getAtPrefix().asString());
            // A record without an explicit count counts as 1; a record with msgCount 3 adds 3 to
            // unreadMessageCount if it qualifies as unread.
            int msgCount = msgRecord.getOptions().hasMsgCount() ? msgRecord.getOptions().getMsgCount() : 1;
            option.setMsgCount(msgCount);

            int unreceiptCnt = 0;
            long sendingMsgServerId = 0;
            long unreceiptMtime = 0;
            long msgCtime = 0;
            String msgContent = null;
            MessageDirect msgDirect = null;
            // Only messages the current account sent look up a receipt; received ones keep
            // unreceiptCnt and unreceiptMtime at 0. Content, create time and server id are read
            // the same way in both branches.
            if (msgRecord.getFromUid() == myUid) {
                MessageReceipt result = sendMsgReceiptMap.get(msgRecord.getMsgId()); // keyed by message id
                if (result != null) {
                    unreceiptCnt = result.getUnreceiptCnt();
                    unreceiptMtime = result.getUnreceiptMtime();
                    Logger.debug(STRINGS[0], STRINGS[19] + unreceiptCnt + STRINGS[22] + unreceiptMtime);
                }
                msgContent = msgRecord.getBody().getContent().asString();
                msgDirect = MessageDirect.send;
                msgCtime = msgRecord.getCtime();
                sendingMsgServerId = msgRecord.getMsgId();
            } else {
                msgContent = msgRecord.getBody().getContent().asString();
                msgDirect = MessageDirect.receive;
                msgCtime = msgRecord.getCtime();
                sendingMsgServerId = msgRecord.getMsgId();
            }

            // Passing true also reports an invalid message as an error event; a null result skips
            // the record without stopping the batch.
            ChatMessage message = buildMessage(msgContent, msgDirect, msgCtime, sendingMsgServerId, unreceiptCnt, unreceiptMtime, option, true);
            if (message != null) {
                chatMessages.add(message);

                // The lookup runs only until a conversation is found, so a failed lookup is
                // retried on the next built message.
                if (conv == null) {
                    conv = findConversation(message);
                }

                if (conv != null) {
                    if (message.getDirect() == MessageDirect.receive) {
                        // The create time must be strictly later than the last read time: with
                        // lastReadTime 1000, a message at 1200 whose server id is in serverIds
                        // counts, while one at 1000 does not.
                        if (message.getCreateTime() > conv.getLastReadTime() && serverIds.contains(message.getServerMessageId())) {
                            unreadMessageCount += option.getMsgCount();
                        }
                    }
                    message.setTargetInfo(conv.getTargetInfo());
                }

                // Keeps the message with the greatest create time; on a tie the strict comparison
                // leaves the earlier one in place.
                if (lastMessage == null || message.getCreateTime() > lastMessage.getCreateTime()) {
                    lastMessage = message;
                }
            }
        }

        // No record produced a valid message, so the task completes at once with a null result.
        if (chatMessages.isEmpty()) {
            Logger.warn(STRINGS[0], STRINGS[21]);
            return Task.forResult(null);
        }

        // Messages were built but none led to a conversation, so nothing is inserted and the
        // result is null.
        if (conv == null) {
            Logger.warn(STRINGS[0], STRINGS[20]);
            return Task.forResult(null);
        }

        Collections.sort(chatMessages, new Comparators.MessageComparator());
        // The returned task yields chatMessages only when the insert task's result is Boolean
        // true; a null or false result yields null.
        return conv.insertMessages(convUniqueMsgId, chatMessages, serverIds, lastOfflineMsg, lastMessage, unreadMessageCount).continueWith(new ListOnCondition(chatMessages));
    }

    /**
     * Build a message from response.
     *
     * @param msgContent        The message content
     * @param msgDirect         Message direction (send or receive)
     * @param msgCtime          Message create time
     * @param msgServerId       Message server id
     * @param unreceiptCnt      Message unreceipt count
     * @param unreceiptMtime    Message unreceipt mtime
     * @param options           Message sending options
     * @param needDeveloperSafe Whether an invalid message is also reported as an error event
     * @return null if the content cannot be parsed or the message is invalid
     */
    public static ChatMessage buildMessage(String msgContent, MessageDirect msgDirect, long msgCtime, long msgServerId, int unreceiptCnt, long unreceiptMtime,
                                               MessageSendingOptions options, boolean needDeveloperSafe) {
        // Null here means the content could not be parsed into a ChatMessage at all.
        ChatMessage message = JsonUtil.fromJson(msgContent, ChatMessage.class);
        if (message == null) {
            Logger.warn(STRINGS[0], STRINGS[16]);
            return null;
        }

        int version = message.getVersion();
        String toId = message.getTargetID();
        String fromId = message.getFromID();
        String contentType = message.getContentTypeName();
        JsonMap contentObj = message.getContentJson();
        // Rejects a message that lacks any required field: a positive version, non-empty target
        // and sender ids, a content type name or the content JSON.
        if (version <= 0 || StringUtil.isEmpty(toId) || StringUtil.isEmpty(fromId) || contentType == null
                || contentObj == null) {
            String errorMsg = STRINGS[17];
            Logger.error(STRINGS[0], STRINGS[12] + errorMsg + STRINGS[8] + version
                    + STRINGS[7] + toId + STRINGS[10] + fromId
                    + STRINGS[18] + contentType + STRINGS[15] + contentObj);
            // needDeveloperSafe controls only the error report; the log entry and the null result
            // happen either way.
            if (needDeveloperSafe) {
                ChatEventSender.getInstance();
                ChatEventSender.reportError(871314, errorMsg, null);
            }
            return null;
        }

        // only version 1 of the message format is accepted
        if (1 != message.getVersion()) {
            // Only versions of 1 or more reach this point, so this branch rejects version 2 and
            // above.
            String errorMsg = STRINGS[13];
            Logger.error(STRINGS[0], STRINGS[12] + errorMsg + STRINGS[8] + message.getVersion());
            if (needDeveloperSafe) {
                ChatEventSender.getInstance();
                ChatEventSender.reportError(871313, errorMsg, null);
            }
            return null;
        }

        // group and chatroom target ids must be numeric
        if (ConversationType.group == message.getTargetType()
                || ConversationType.chatroom == message.getTargetType()) {
            // The parsed value is discarded; the parse only checks that the id is numeric, so
            // "123" passes and "abc" returns null.
            try {
                Long.parseLong(toId);
            } catch (NumberFormatException e) {
                String errorMsg = STRINGS[4];
                Logger.error(STRINGS[0], STRINGS[11]);
                if (needDeveloperSafe) {
                    ChatEventSender.getInstance();
                    ChatEventSender.reportError(871315, errorMsg, null);
                }
                return null;
            }

        }

        // compatible logic, fill default value
        ConversationType toType = message.getTargetType();
        String toAppkey = message.getTargetAppKey();
        String fromAppkey = message.getFromAppKey();
        // A missing target type defaults to single, both on the message and in the local used by
        // the checks below.
        if (toType == null) {
            Logger.info(STRINGS[0], STRINGS[6]);
            message.setTargetType(ConversationType.single);
            toType = ConversationType.single;
        }

        // Only single chats get the app's own key as a default target key; group and chatroom
        // messages keep whatever key they carry.
        if (toType == ConversationType.single) {
            if (StringUtil.isEmpty(toAppkey)) {
                message.setTargetAppKey(AppKeyProvider.getAppKey());
            }
        }

        if (StringUtil.isEmpty(fromAppkey)) {
            Logger.info(STRINGS[0], STRINGS[9]);
            message.setFromAppKey(AppKeyProvider.getAppKey());
        }

        // Create time and server id come from the caller and replace any values parsed from the
        // JSON.
        message.setCreateTime(msgCtime);
        message.setServerMessageId(msgServerId);
        ContentType type;
        // An unknown content type name becomes ContentType.unknown and the raw JSON is kept on the
        // message, while contentTypeName still holds the original name.
        try {
            type = ContentType.valueOf(contentType);
        } catch (IllegalArgumentException e) {
            Logger.warn(STRINGS[0], STRINGS[14]);
            type = ContentType.unknown;
            message.rawJson = msgContent;
        }
        message.setContentType(type);
        message.setContentTypeName(contentType);
        // The content object is parsed with the resolved type, so an unknown name parses as
        // unknown content.
        message.setContent(MessageContent.fromJson(contentObj, type));

        message.setDirect(msgDirect);
        message.setSendingOptions(options);
        // Messages from the current account are stored as sent successfully; an unreceiptMtime of
        // 0 falls back to the create time, so 0 with ctime 1500 stores 1500.
        if (msgDirect == MessageDirect.send) {
            message.setStatus(MessageStatus.send_success);
            message.setUnreceiptCnt(unreceiptCnt);
            message.setUnreceiptMtime(0L != unreceiptMtime ? unreceiptMtime : msgCtime);
        } else {
            // For a received single-chat message the target is switched to the sender, so the
            // conversation found later is the one with the other party.
            if (toType == ConversationType.single) {
                message.setTargetAppKey(message.getFromAppKey());
                message.setTargetID(message.getFromID());
                message.setTargetName(message.getFromName());
            }
            // Content that asks for automatic download starts as receive_fail; any other content,
            // or no content, is receive_success.
            message.setStatus((message.getContent() != null && message.getContent().needAutoDownloadWhenRecv()) ?
                    MessageStatus.receive_fail : MessageStatus.receive_success);
        }
        return message;
    }

    /**
     * Hand a built message to its conversation.
     *
     * @param message built message
     * @return the message returned by the conversation, null if there is no message or conversation
     */
    private static Message toMessage(ChatMessage message) {
        if (message == null) {
            return null;
        }

        // Unlike the batch path, each single message does its own conversation lookup.
        ChatConversation conv = findConversation(message);
        if (conv == null) {
            Logger.warn(STRINGS[0], STRINGS[20]);
            return null;
        }

        // True only for received messages created after the conversation's last read time; sent
        // messages never set it.
        final boolean isLastMessage =
                (message.getDirect() == MessageDirect.receive && message.getCreateTime() > conv.getLastReadTime());
        // The count defaults to 1 when there are no sending options, as on the event path. The
        // conversation may return null, which is passed on to the caller.
        message = conv.insertMessage(message, isLastMessage, message.getSendingOptions() != null ? message.getSendingOptions().getMsgCount() : 1);
        if (message != null) {
            message.setTargetInfo(conv.getTargetInfo());
        }

        return message;
    }

    /**
     * Create a message from record.
     *
     * @param msgRecord    Message record
     * @param unreceiptCnt Unreceipt count
     * @return Message, null if it could not be created
     */
    public static Message createMessageFromRecord(MessageRecord msgRecord, int unreceiptCnt) {
        if (null != msgRecord) {
            // The direction is decided by uid alone, exactly as in buildMessages.
            MessageDirect direct = msgRecord.getFromUid() == AccountManager.getCurrentUid() ? MessageDirect.send : MessageDirect.receive;
            String content = msgRecord.getBody().getContent().asString();
            // Null or empty content is logged and reported as an error event, and the method
            // returns null without calling buildMessage.
            if (!TextUtils.isEmpty(content)) {
                try {
                    Logger.debug(STRINGS[0], STRINGS[2] + content);
                    MessageSendingOptions options = new MessageSendingOptions();
                    options.setShowNotification(!msgRecord.getOptions().getNoNotification());
                    options.setCustomNotificationEnabled(msgRecord.getBody().getNotification().getCustomNotificationEnabled());
                    options.setNotificationTitle(msgRecord.getBody().getNotification().getTitle().asString());
                    options.setNotificationText(msgRecord.getBody().getNotification().getText().asString());
                    options.setNotificationAtPrefix(msgRecord.getBody().getNotification().getAtPrefix().asString());
                    int msgCount = msgRecord.getOptions().hasMsgCount() ? msgRecord.getOptions().getMsgCount() : 1;
                    options.setMsgCount(msgCount);
                    // The record's create time is passed as unreceiptMtime, so a sent message
                    // built here always gets its create time as its unreceipt time.
                    Message message = toMessage(buildMessage(content, direct, msgRecord.getCtime(), msgRecord.getMsgId(),
                            unreceiptCnt, msgRecord.getCtime(), options, true));
                    Logger.debug(STRINGS[0], STRINGS[5] + message);
                    return message;
                } catch (Exception e) {
                    Logger.errorWithThrowable(STRINGS[0], STRINGS[3] + e.getMessage(), e);
                    ChatEventSender.getInstance();
                    ChatEventSender.reportError(871315, STRINGS[4], null);
                }
            } else {
                Logger.error(STRINGS[0], STRINGS[1]);
                ChatEventSender.getInstance();
                ChatEventSender.reportError(871315, STRINGS[4], null);
            }
        } else {
            Logger.error(STRINGS[0], STRINGS[1]);
            ChatEventSender.getInstance();
            ChatEventSender.reportError(871315, STRINGS[4], null);
        }

        return null;
    }

    /**
     * Create a message from an event.
     *
     * @param event        Message event
     * @param unreceiptCnt Unreceipt count
     * @return Message, null if it could not be created
     */
    public static Message createMessageFromEvent(MessageEvent event, int unreceiptCnt) {
        // Mirrors createMessageFromRecord, reading direction, content, time and id from the event
        // instead.
        if (null != event) {
            MessageDirect direct = event.getFromUid() == AccountManager.getCurrentUid() ? MessageDirect.send : MessageDirect.receive;
            String content = event.getContent().asString();
            if (!TextUtils.isEmpty(content)) {
                try {
                    Logger.debug(STRINGS[0], STRINGS[2] + content);
                    // Events carry no notification settings, so the options are null and toMessage
                    // falls back to a count of 1.
                    Message message = toMessage(buildMessage(content, direct, event.getCtime(), event.getMsgId(),
                            unreceiptCnt, event.getCtime(), null, true));
                    Logger.debug(STRINGS[0], STRINGS[5] + message);
                    return message;
                } catch (Exception e) {
                    Logger.errorWithThrowable(STRINGS[0], STRINGS[3] + e.getMessage(), e);
                    ChatEventSender.getInstance();
                    ChatEventSender.reportError(871315, STRINGS[4], null);
                }
            } else {
                Logger.error(STRINGS[0], STRINGS[1]);
                ChatEventSender.getInstance();
                ChatEventSender.reportError(871315, STRINGS[4], null);
            }
        } else {
            Logger.error(STRINGS[0], STRINGS[1]);
            ChatEventSender.getInstance();
            ChatEventSender.reportError(871315, STRINGS[4], null);
        }
        return null;
    }

    /**
     * Gets or creates the cached conversation for the message's target, passing the message's
     * create time along, then sets its title: the sender's name for single chats, the target name
     * otherwise. It returns null when the cache gives no conversation.
     */
    private static ChatConversation findConversation(final ChatMessage message) {
        String targetId = message.getTargetID();
        String targetName = message.getTargetName();
        String targetAppKey = message.getTargetAppKey();
        ConversationType targetType = message.getTargetType();

        ChatConversation conv = ConversationCache.getInstance().getOrCreateConversationWithExtra(targetType,
                targetId, targetAppKey, targetName, message.getCreateTime());
        if (conv == null) {
            return null;
        }
        if (targetType == ConversationType.single) {
            conv.setTitle(message.getFromName());
        } else {
            conv.setTitle(targetName);
        }
        return conv;
    }

}
