/*
 * Handles a notification click. It reads the target id, app key, conversation type and message id
 * from the intent, then finds or creates the matching conversation and clears its unread count. If
 * anything subscribes to NotificationClickEvent, it posts one carrying the clicked message, or the
 * latest message when that lookup fails. Otherwise it starts the app through its launch intent.
 * The intent keys and log strings come from a constants table built once in the static
 * initializer.
 */
package app.im.dispatch;

import android.content.Context;
import android.content.Intent;

import app.im.base.event.EventCenter;
import app.im.base.log.Logger;
import app.chat.cache.ConversationCache;
import app.conversation.model.ChatConversation;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

import java.util.concurrent.Callable;

final class NotificationClickTask implements Callable {
    /**
     * The static initializer fills all eight slots, 0 to 7, before assigning this field, so call
     * can read any index without a null check.
     */
    private static final String[] constants;
    final Context context;
    final Intent intent;

    NotificationClickTask(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final Object call() {
        String targetId = intent.getStringExtra(constants[3]);
        String targetAppKey = intent.getStringExtra(constants[5]);
        String conversationType = intent.getStringExtra(constants[1]);
        // If the extra is absent, -1 is used and passed to getMessage like any other id.
        long messageId = intent.getLongExtra(constants[7], -1L);
        ChatConversation conversation = ConversationCache.getInstance()
                .findOrCreateConversation(ConversationType.valueOf(conversationType), targetId, targetAppKey);
        if (conversation != null) {
            // The count is reset before the event-or-launch choice, so both paths leave it
            // cleared.
            conversation.resetUnreadCount();
            // A subscriber takes over handling the click, and the app is launched only when
            // nothing listens for NotificationClickEvent.
            if (EventCenter.getInstance().hasSubscriber(NotificationClickEvent.class)) {
                Message message = conversation.getMessage(messageId);
                // Falling back to the latest message means the event carries a message whenever
                // the conversation holds one.
                if (message == null) {
                    message = conversation.getLatestMessage();
                }
                NotificationClickEvent clickEvent = new NotificationClickEvent(0,
                        constants[6], message);
                EventCenter.getInstance().post(clickEvent);
            } else {
                Logger.debug(constants[2], constants[4]);
                // getLaunchIntentForPackage returns null when the package has no launch activity,
                // and the result is passed on unchecked.
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                ConversationMergeTask.launchIntent(context, launchIntent);
            }
        } else {
            // With no conversation found or created, the click is only logged, and no event is
            // posted and nothing is launched.
            Logger.warn(constants[2], constants[0]);
        }
        // The Callable result carries nothing, and null is always returned.
        return null;
    }

    // Decodes the eight obfuscated string constants with a five-byte XOR key.
    static {
        String[] decoded = new String[8];
        String encoded = "";
        // Starting stage at -1 sends the first decoded string through the default branch into slot
        // 0.
        int stage = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index;
            int shouldDecode;
            if (length <= 1) {
                index = 0;
                shouldDecode = 1;
            } else {
                index = 0;
                shouldDecode = 0;
            }
            while (true) {
                if (shouldDecode != 0) {
                    int position = index;
                    // Each pass XORs one character with the key value picked by its position
                    // modulo 5, then control returns to the length check below.
                    while (true) {
                        char current = chars[index];
                        int keyIndex = position % 5;
                        chars[index] = (char) ((keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 97 : 69 : 90 : 52 : 39) ^ current);
                        position++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = position;
                    shouldDecode = 0;
                    continue;
                }
                // Once index reaches length, the whole string has been processed and is stored.
                if (length <= index) {
                    String value = new String(chars).intern();
                    // The switch runs as a fixed sequence. The default branch fills slot 0. Stages
                    // 0 to 5 fill slots 1 to 6 and load the next string. Stage 6 fills slot 7 and
                    // leaves the loop.
                    switch (stage) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            continue decode;
                        case 5:
                            decoded[slot] = value;
                            slot = 7;
                            encoded = "";
                            stage = 6;
                            continue decode;
                        case 6:
                            decoded[slot] = value;
                            // The field is published only after all eight slots hold values.
                            constants = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                shouldDecode = 1;
            }
        }
    }
}
