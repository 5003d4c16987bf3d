/*
 * Handles the result of a username lookup for a notification. When the lookup succeeds with at
 * least one name, the first name and the app key tied to the stored message id locate a single
 * conversation, and the notification payload is saved into it.
 */
package app.im.dispatch;

import app.chat.cache.ConversationCache;
import app.callbacks.UserInfoCache;
import app.callbacks.UserInfoCache.GetUsernamesCallback;
import app.conversation.model.ChatConversation;
import app.im.client.message.content.NotificationPacket;

import java.util.List;

final class ConversationQueryCallback extends GetUsernamesCallback {
    final Long messageId;
    final NotificationPacket message;

    ConversationQueryCallback(Long messageId, NotificationPacket message) {
        this.messageId = messageId;
        this.message = message;
    }

    @Override
    public final void gotResult(int responseCode, String responseMessage, List<String> usernames) {
        ChatConversation conversation;
        // A nonzero code skips the list entirely because && short-circuits, and an empty list
        // drops the payload without saving it.
        if ((responseCode == 0) && (!usernames.isEmpty())) {
            conversation = ConversationCache.getInstance()
                    .findSingleConversation(
                            usernames.get(0),
                            UserInfoCache.getAppKey(this.messageId)
                    );
            if (conversation != null) {
                conversation.saveMessage(this.message.getPayload());
            }
        }
    }
}
