/*
 * Callable that turns one conversation's messages into chat-room message objects and appends them
 * to a list shared with the owning ConversationMergeTask. It then sorts that list, posts it on the
 * EventBus as a ChatRoomMessageEvent, and counts down the latch so a waiting caller knows this
 * conversation is done.
 */
package app.group.load;

import app.sdk.common.eventbus.EventBus;
import app.sdk.im.helper.FeatureFlags;
import app.sdk.im.message.ChatEventSender;
import app.sdk.im.protocol.packet.ChatConversation;
import app.sdk.im.protocol.packet.MessageEvent;

import cn.jpush.im.android.api.event.ChatRoomMessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class ChatRoomMessageTask implements Callable<Object> {
    private static final String TAG;
    final ConversationMergeTask owner;
    final ChatConversation conversation;
    final List events;
    final CountDownLatch latch;

    // Decodes the event description.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                while (true) {
                    char c = chars[pos];
                    int k = keyIndex % 5;
                    chars[pos] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 102 : 87 : 113 : 16 : 24));
                    keyIndex++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = keyIndex;
            } while (length > pos);
        }
        TAG = new String(chars).intern();
    }

    ChatRoomMessageTask(ConversationMergeTask owner2, ChatConversation conversation2, List events2, CountDownLatch latch2) {
        this.owner = owner2;
        this.conversation = conversation2;
        this.events = events2;
        this.latch = latch2;
    }

    @Override
    public Object call() {
        // Messages are appended without clearing the list, so entries added earlier to the shared
        // list stay and are re-sorted with the new ones.
        for (MessageEvent me : this.conversation.getMessages()) {
            this.events.add(ChatEventSender.getInstance().toChatRoomMessage(me, false, false, 0));
        }
        Collections.sort(this.events, new FeatureFlags.MessageOrderComparator());
        // A copy is posted so later additions to the shared list do not change the event's
        // contents.
        EventBus.getInstance().post(new ChatRoomMessageEvent(0, TAG, new ArrayList(this.events)));
        // Counted down after the post, so a waiter resumes only once the event is on the bus.
        this.latch.countDown();
        return null;
    }
}
