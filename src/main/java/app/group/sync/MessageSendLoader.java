/*
 * Handles the reply to a type-86 announcement request as a Callable. On code 0 it builds a
 * GroupAnnouncementInfo from the reply's count and total and from the task's group id, text and
 * user id, and caches it. If sendAsMessage is set and a group conversation is found, it also sends
 * the text as a message with the announcement as a JSON string extra, and leaves the report to
 * SendResultCallback. In every other case it calls task.reportError itself. call always returns
 * null.
 */
package app.group.sync;

import app.im.base.json.JsonUtil;
import app.chat.cache.ConversationCache;
import app.im.core.cache.GroupCache;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupAnnouncementInfo;
import app.cache.proto.RecordMessage;
import app.im.data.format.json.JsonObject;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;

import java.util.concurrent.Callable;

final class MessageSendLoader implements Callable {
    /**
     * Used as the key of the string extra on the outgoing text message.
     */
    private static final String tag;
    final MessageSendTask task;
    final TypedValue request;

    // XOR-decodes the extra key of the announcement message.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int pos = index;
                while (true) {
                    char ch = chars[index];
                    int keyIndex = pos % 5;
                    chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 51 : 47 : 77 : 32 : 121));
                    pos++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = pos;
            } while (length > index);
        }
        tag = new String(chars).intern();
    }

    MessageSendLoader(MessageSendTask messageSendTask, TypedValue typedValue) {
        super();
        task = messageSendTask;
        request = typedValue;
    }


    @Override
    public final Object call() {
	// The message is read before the code check, so failures still report the server's message.
	String message = request.extra.getResponse().getMessage();
	int code = request.extra.getCode();
	if(code == 0) {
	    // The payload is read as a RecordMessage only on code 0.
	    int count = ((RecordMessage) request.getValue()).getCount();
	    long total = ((RecordMessage) request.getValue()).getTotal();
	    GroupAnnouncementInfo announceInfo = new GroupAnnouncementInfo(task.groupId, count, task.text, task.userId, total);
	    GroupCache groupCache = GroupCache.getInstance();
	    groupCache.cacheAnnouncement(announceInfo);
	    if (task.sendAsMessage) {
		ConversationCache conversationCache = ConversationCache.getInstance();
		// An existing group conversation is looked up first, and getGroupConversation is the
		// fallback. If both give null, no message is sent.
		ChatConversation findGroupConversation = conversationCache.findGroupConversation(task.groupId);
		if (findGroupConversation == null) {
		    findGroupConversation = conversationCache.getGroupConversation(task.groupId);
		}
		if (findGroupConversation != null) {
		    TextContent textContent = new TextContent(task.text);
		    JsonObject jsonObject = new JsonObject();
		    // The JSON keys come from the task's extraKeys, indices 0 to 4. Index 5 is not a key.
		    jsonObject.put(task.extraKeys[2], Integer.valueOf(announceInfo.getAnnounceID()));
		    jsonObject.put(task.extraKeys[4], announceInfo.getText());
		    jsonObject.put(task.extraKeys[0], Long.valueOf(announceInfo.getPublisherId()));
		    jsonObject.put(task.extraKeys[3], Long.valueOf(announceInfo.getCtime()));
		    jsonObject.put(task.extraKeys[1], Long.valueOf(announceInfo.getGroupID()));
		    textContent.setStringExtra(tag, JsonUtil.toJson(jsonObject));
		    Message createSendMessage = findGroupConversation.createSendMessage(textContent);
		    if (createSendMessage != null) {
			// The send result is reported later by SendResultCallback, which carries this reply's
			// code, message, announcement and the sent message.
			createSendMessage.setOnSendCompleteCallback(new SendResultCallback(this, code, message, announceInfo, createSendMessage));
			JMessageClient.sendMessage(createSendMessage);
			// Returning here keeps the reportError below from reporting a second time.
			return null;
		    }
		}
	    }
	    // Reached when sendAsMessage is false, when no conversation was found, or when
	    // createSendMessage gave null. The announcement is still passed to the caller.
	    task.reportError(code, message, announceInfo);
	    return null;
	}
	// On a non-zero code no announcement is cached, and only the code and message are reported.
	task.reportError(code, message, new Object[0]);
	return null;
    }
}
