/*
 * Queues group events for sending on a five-thread pool owned by a lazily created singleton.
 * Single events and lists are wrapped in task objects and handed to TaskRunner with that pool. A
 * null or empty list skips the pool and passes the callback, code 0 and the tag string to
 * FeatureFlags.invokeCallback. clearQueue drops tasks that are still waiting but leaves running
 * ones alone.
 */
package app.im.dispatch;

import app.im.base.task.TaskRunner;
import app.im.client.callbacks.FeatureFlags;
import app.im.client.message.content.GroupEvent;

import cn.jpush.im.api.BasicCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class MessageSender {
    private static final String tag;
    private static MessageSender instance;
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private MessageSender() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one pool.
     */
    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    public final void send(GroupEvent message) {
        TaskRunner.run(new SendSingleTask(this, message), executor);
    }

    public final void sendMessages(String target,
                                   List<GroupEvent> messages, int type, boolean force,
                                   BasicCallback callback) {
        if ((messages != null) && (!messages.isEmpty())) {
            TaskRunner.run(new SendListTask(this, target, messages, type,
                    force, callback), executor);
            return;
        }
        FeatureFlags.invokeCallback(callback, 0, tag);
    }

    /**
     * The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. Tasks removed from
     * its queue never run, so their call methods and the callbacks they would pass on are never
     * reached.
     */
    public final void clearQueue() {
        ((ThreadPoolExecutor) this.executor).getQueue().clear();
    }

    // Decodes the obfuscated string constant with a five-byte XOR key.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int keyIndex = position % 5;
                    chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 73 : 115 : 67 : 111 : 110));
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        // Interned once at class load, so every empty send passes the same tag instance to
        // invokeCallback.
        tag = new String(chars).intern();
    }
}
