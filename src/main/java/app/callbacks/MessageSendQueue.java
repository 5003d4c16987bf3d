/*
 * Serializes outgoing chat messages so that one SendTask at a time is current, and runs each
 * task's work on this class's own looper thread. send checks the message, brings it in line with
 * the cached conversation copy, marks it as sending and files a task under the message's key in an
 * insertion-ordered map. When nothing is current, that task is posted to the handler. On the
 * handler thread a task uploads media if needed, then dispatches to the single, group or chat-room
 * send call. Every failure inside SendTask goes through fail to complete, which notifies
 * listeners, drops the key and posts the oldest waiting entry. The pending map and current are
 * touched only inside synchronized methods.
 */
package app.callbacks;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.cache.Cache;
import app.chat.cache.ConversationCache;
import app.conversation.model.ChatConversation;
import app.conversation.model.ChatMessage;
import app.conversation.model.UserInfo2;
import app.message.ChatActions;
import app.upload.MessageUploader;

import common.log.Logger;
import common.task.CancelSignal;

import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息发送队列
 */
public class MessageSendQueue extends HandlerThread {

    /**
     * Shared log tag, also used by MessageIdCallback.
     */
    static final String TAG = MessageSendQueue.class.getSimpleName();
    /**
     * Single queue thread, built lazily by getInstance.
     */
    private static MessageSendQueue instance = null;
    /**
     * Bound to this thread's looper, so each task's upload and dispatch start on the queue thread
     * rather than on the caller's.
     */
    private Handler handler;

    /**
     * Maps each message key to the tasks filed for it, in the order the keys were first added. The
     * head task of a list is the one that is sent. Later entries are other ChatMessage objects
     * with the same key; they only receive the sent message's final state in complete. The
     * LinkedHashMap order is what makes complete pick the oldest waiting key.
     */
    private Map<String, List<SendTask>> pending = new LinkedHashMap<>();
    /**
     * Task whose upload or send is under way, or null when idle; send starts a task only when this
     * is null, and complete clears and reassigns it.
     */
    private SendTask current = null;

    private MessageSendQueue() {
        super(messages[0]);
        // The thread must be started before getLooper, since a HandlerThread that is not yet alive
        // returns no looper. messages is already filled here because the constructor is only
        // reached through getInstance, after class initialization.
        this.start();

        handler = new QueueHandler(this.getLooper());
    }

    /**
     * Synchronized on the class so concurrent first calls cannot build two threads.
     */
    public synchronized static MessageSendQueue getInstance() {
        if (instance == null) {
            instance = new MessageSendQueue();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread under the instance lock; only the upload and send work is handed
     * to the queue thread.
     */
    public final synchronized void send(ChatMessage message, MessageSendingOptions options) {
        String key;
        ChatConversation conv;

        ContentType type = message.getContentType();
        // Rejected types never enter the queue; listeners get code 871324 at once.
        if (type == ContentType.eventNotification || type == ContentType.prompt || type == ContentType.unknown) {
            // 不支持发送 EventNotification、Prompt 和 unknown 类型的消息
            CallbackUtil.notifySendComplete(message.getTargetID(),
                               message.getTargetAppKey(),
                               message.getTargetType(),
                               message.getId(),
                               871324, MessageSendQueue.messages[3]);
            return;
        }

        // The caller's object is updated from the cached copy, when one exists, before its key and
        // status are read below.
        conv = ConversationCache.getInstance()
                                .findOrCreateConversation(message.getTargetType(),
                                                          message.getTargetID(),
                                                          message.getTargetAppKey());

        ChatMessage cm = null;
        if (conv != null) {
            cm = (ChatMessage) conv.getMessage(message.getId());
        }
        if (cm != null) {
            message.updateFrom(cm);
        }

        // Same key already queued: the call is dropped if this exact object is already there
        // (identity, not equals). Otherwise the object is appended so complete can update it. No
        // second send starts, and the status rules below are not applied.
        key = SqlUtil.getMessageKey(message);
        if (this.pending.containsKey(key)) {
            Logger.d(TAG, messages[5] + key);
            List<SendTask> tasks = this.pending.get(key);
            for (SendTask task : tasks) {
                if (task.message == message) {
                    return;
                }
            }
            SendTask task = new SendTask(message, options, this);
            tasks.add(task);
            return;
        }

        // Only these four statuses may be sent or re-sent; any other status is answered at once
        // with 871325 and nothing is queued.
        MessageStatus status = message.getStatus();
        if (status == MessageStatus.created
                || status == MessageStatus.send_fail
                || status == MessageStatus.send_cancelled
                || status == MessageStatus.send_going) {
            Logger.d(TAG, messages[6] + System.currentTimeMillis());

            // Marking happens before queuing, so the cache and conversation show send_going even
            // while this task waits behind the current one.
            Cache.markSending(message.getTargetID(),
                                     message.getTargetAppKey(),
                                     message.getTargetType(),
                                     message.getId());
            if (conv != null) {
                conv.updateMessageStatus(message, MessageStatus.send_going);
            }

            List<SendTask> queue = new ArrayList<SendTask>();
            SendTask task = new SendTask(message, options, this);
            queue.add(task);
            this.pending.put(key, queue);

            // If another task is current, this one waits until complete finds its key at the head
            // of pending; what = 1 is the only code QueueHandler acts on.
            if (null == this.current) {
                this.current = task;
                Message.obtain(this.handler, 1, this.current).sendToTarget();
            }
        } else {
            Logger.ww(TAG, messages[4] + status);
            CallbackUtil.notifySendComplete(message.getTargetID(),
                               message.getTargetAppKey(),
                               message.getTargetType(),
                               message.getId(),
                               871325, messages[2]);
        }
    }

    /**
     * Works by key. A key that is neither current nor pending is ignored.
     */
    public final synchronized void cancel(ChatMessage message) {
        String key = SqlUtil.getMessageKey(message);

        // The current task is not removed here. Its flag makes the next ensureUploaded or dispatch
        // fail with 871327, and that fail calls complete, which notifies listeners and advances
        // the queue.
        if (this.current != null && this.current.key.equals(key)) {
            this.current.cancelled = true;
            return;
        }

        // A waiting key is removed at once and never reaches the handler; every object filed under
        // it is set to send_cancelled.
        if (this.pending.containsKey(key)) {
            List<SendTask> tasks = this.pending.remove(key);
            // The head message stands for the whole group in the conversation update and in the
            // notification.
            ChatMessage cm = (tasks.get(0)).message;

            ChatConversation conv = ConversationCache.getInstance()
                                                     .findOrCreateConversation(cm.getTargetType(),
                                                                                    cm.getTargetID(),
                                                                                    cm.getTargetAppKey());
            if (conv != null) {
                conv.updateMessageStatus(cm, MessageStatus.send_cancelled);
            }

            for (SendTask task : tasks) {
                task.message.updateStatus(MessageStatus.send_cancelled);
            }

            CallbackUtil.notifySendComplete(cm.getTargetID(),
                               cm.getTargetAppKey(),
                               cm.getTargetType(),
                               cm.getId(),
                               871327,
                               messages[1]);
        }
    }

    /**
     * Ends the current task with the given code and message, passed straight to the listeners,
     * then starts the next one.
     */
    public final synchronized void complete(int responseCode, String responseMessage) {
        if (null != this.current) {
            ChatMessage message = this.current.message;
            String key = SqlUtil.getMessageKey(message);
            List<SendTask> tasks = this.pending.get(key);
            if (tasks != null) {
                // The current message's final state is copied into every object filed under the
                // same key, including duplicates added by send while it was in flight.
                for (SendTask task : tasks) {
                    task.message.updateFrom(message);
                }
            }
            CallbackUtil.notifySendComplete(message.getTargetID(),
                               message.getTargetAppKey(),
                               message.getTargetType(),
                               message.getId(),
                               responseCode,
                               responseMessage);
            // The key is removed whatever the result, so a later send of the same message is
            // treated as new and goes through the status check again.
            this.pending.remove(key);
        }

        // current is cleared even when it was already null, as after clear, so a call with nothing
        // current only starts the next entry.
        this.current = null;
        if (!this.pending.isEmpty()) {
            // The first map entry is the oldest key still waiting, and its head task is sent. For
            // example, with keys A (current), B and C added in that order, removing A makes B
            // next.
            Map.Entry<String, List<SendTask>> firstEntry = this.pending.entrySet().iterator().next();
            this.current = firstEntry.getValue().get(0);
            Message.obtain(this.handler, 1, this.current).sendToTarget();
        }
    }

    /**
     * Drops every queued task and forgets the current one without notifying listeners or changing
     * any status. Nothing is posted, so the queue stays idle until the next send starts a task.
     */
    public final synchronized void clear() {
        this.pending.clear();
        this.current = null;
    }

    /**
     * Runs on the queue thread; the task to process arrives in msg.obj.
     */
    private static final class QueueHandler extends Handler {

        QueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            final int MSG_SEND = 1;
            if (msg.what == MSG_SEND) {
                ((SendTask) msg.obj).ensureUploaded();
            }
        }
    }

    /**
     * One send attempt for one ChatMessage object. Its steps run in order: ensureUploaded on the
     * queue thread, then dispatch, possibly later from the upload callback, then either a send
     * call or fail.
     */
    static final class SendTask {

        final ChatMessage message;
        final MessageSendingOptions options;
        /**
         * Computed once at construction; cancel compares it with the key of the message being
         * cancelled.
         */
        final String key;

        /**
         * Volatile because cancel sets it on the caller's thread while ensureUploaded or dispatch
         * reads it on another thread.
         */
        volatile boolean cancelled = false;
        /**
         * Handed to the uploader and to every send call this task makes.
         */
        CancelSignal listener = new SendStatusListener(this);

        /**
         * Queue to report back to; fail calls its complete.
         */
        MessageSendQueue queue;

        SendTask(ChatMessage msg, MessageSendingOptions opts, MessageSendQueue q) {
            message = msg;
            options = opts;
            queue = q;
            key = SqlUtil.getMessageKey(message);
        }

        final void ensureUploaded() {
            if (cancelled) {
                // A cancel that arrived while the task waited ends it here with 871327, which fail
                // records as send_cancelled.
                fail(871327, strings[2]);
                return;
            }

            // Media content uses isFileUploaded and compound content uses isUploadFinished. Any
            // other non-null content needs no upload and is dispatched at once. Null content
            // leaves this false and so goes to the uploader.
            boolean uploaded = false;
            MessageContent content = this.message.getContent();
            if (content instanceof MediaContent) {
                uploaded = ((MediaContent) content).isFileUploaded();
            } else if (content instanceof CompoundContent) {
                uploaded = ((CompoundContent) content).isUploadFinished();
            } else {
                if (content != null) {
                    dispatch();
                    return;
                }
            }

            if (!uploaded) {
                // The upload continues asynchronously: SendCallback calls dispatch on a zero code
                // or fail otherwise, so this method returns without sending.
                new MessageUploader().upload(this.message, new SendCallback(this), this.listener);
            } else {
                // Content already uploaded: progress is reported as 1.0 before dispatching.
                CallbackUtil.notifyProgress(this.message.getTargetID(),
                                   this.message.getTargetAppKey(),
                                   this.message.getId(),
                                   1.0);
                dispatch();
            }
        }

        final void dispatch() {
            // Checked again because dispatch can run well after ensureUploaded, once an upload
            // finishes.
            if (cancelled) {
                fail(871327, strings[2]);
                return;
            }

            ConversationType type = this.message.getTargetType();
            // Single chats need a numeric user id, looked up asynchronously by user name and app
            // key; MessageIdCallback sends or fails once it arrives.
            if (type == ConversationType.single) {
                UserInfo2 targetInfo = (UserInfo2) this.message.getTargetInfo();
                if (targetInfo != null) {
                    String username = targetInfo.getUserName();
                    String appKey = targetInfo.getAppKey();
                    UserInfoCache.fetchUserIds(username, appKey, new
                            MessageIdCallback(this, username));
                } else {
                    Logger.ww(TAG, strings[3]);
                    // Without target info there is nothing to look up, so the task fails with
                    // 871301.
                    fail(871301, strings[4]);
                }
            } else {
                ChatActions.SendResult result;
                long target;
                if (type == ConversationType.group) {
                    try {
                        // Group and chat-room targets must parse as a long. For example, "12345"
                        // gives 12345, while a non-numeric id fails the task with 871301 before
                        // any send.
                        target = Long.parseLong(this.message.getTargetID());
                    } catch (NumberFormatException e) {
                        Logger.ee(TAG, strings[1]);
                        fail(871301, strings[4]);
                        return;
                    }

                    result = ChatActions.sendGroupMessage(target,
                                                          this.options,
                                                          this.message,
                                                          CallbackUtil.nextRequestId(),
                                                          this.listener);
                    // A zero code leaves the task current; only a nonzero code ends it here
                    // through fail.
                    if (result.getCode() != 0) {
                        fail(result.getCode(), result.getMessage());
                    }
                } else if (type == ConversationType.chatroom) {
                    try {
                        target = Long.parseLong(this.message.getTargetID());
                    } catch (NumberFormatException e) {
                        Logger.ee(TAG, strings[1]);
                        fail(871301, strings[4]);
                        return;
                    }

                    // Unlike the group call, the chat-room call takes no sending options.
                    result = ChatActions.sendChatRoomMessage(target,
                                                             this.message,
                                                             CallbackUtil.nextRequestId(),
                                                             this.listener);
                    if (result.getCode() != 0) {
                        fail(result.getCode(), result.getMessage());
                    }
                }
            }
        }

        /**
         * Code 871327, used by the cancel checks, is recorded as send_cancelled and any other code
         * as send_fail. Either way complete is called, which notifies with the given code and
         * starts the next task.
         */
        final void fail(int responseCode, String responseMessage) {
            ChatConversation conv = ConversationCache.getInstance()
                                                     .findOrCreateConversation(this.message.getTargetType(),
                                                                               this.message.getTargetID(),
                                                                               this.message.getTargetAppKey());
            if (conv != null) {
                conv.updateMessageStatus(this.message,
                            responseCode == 871327 ?
                                    MessageStatus.send_cancelled : MessageStatus.send_fail);
            } else {
                // With no conversation to update, only a warning is logged; the queue still
                // advances below.
                Logger.w(TAG, strings[0]);
            }

            this.queue.complete(responseCode, responseMessage);
        }

        /**
         * Five log and failure texts filled by the static block below.
         */
        private static final String[] strings;

        // 解码字符串常量
        static {
            // Five slots filled in order: the default branch (stage -1) stores index 0, stages 0
            // to 3 store indexes 1 to 4, and stage 3 publishes the array and leaves the loop.
            String[] decoded = new String[5];
            String encoded = "";
            int stage = -1;
            int index = 0;
            decode:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos;
                int decodeNow;
                if (length <= 1) {
                    pos = 0;
                    decodeNow = 1;
                } else {
                    pos = 0;
                    decodeNow = 0;
                }
                while (true) {
                    if (decodeNow != 0) {
                        int keyPos = pos;
                        while (true) {
                            char ch = chars[pos];
                            int keyIndex = keyPos % 5;
                            // Each char is XORed with one of five key values picked by its
                            // position modulo 5; one char is handled per pass before the end
                            // check.
                            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 55 : 100 : 75 : 82 : 44));
                            keyPos++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyPos;
                        decodeNow = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[index] = value;
                                encoded = "";
                                stage = 1;
                                index = 2;
                                continue decode;
                            case 1:
                                decoded[index] = value;
                                encoded = "";
                                stage = 2;
                                index = 3;
                                continue decode;
                            case 2:
                                decoded[index] = value;
                                index = 4;
                                encoded = "";
                                stage = 3;
                                continue decode;
                            case 3:
                                decoded[index] = value;
                                strings = decoded;
                                break decode;
                            default:
                                decoded[index] = value;
                                encoded = "";
                                stage = 0;
                                index = 1;
                                continue decode;
                        }
                    }
                    decodeNow = 1;
                }
            }
        }
    }

    /**
     * Seven texts used as the thread name, log prefixes and notification messages; filled during
     * class initialization by the block below.
     */
    private static final String[] messages;

    // 解码字符串常量
    static {
        // Seven slots: the default branch stores index 0, stages 0 to 5 store indexes 1 to 6, and
        // stage 5 publishes the array.
        String[] decoded = new String[7];
        String encoded = "";
        int stage = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decodeNow;
            if (length <= 1) {
                pos = 0;
                decodeNow = 1;
            } else {
                pos = 0;
                decodeNow = 0;
            }
            while (true) {
                if (decodeNow != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Same per-char XOR as the other tables, with this class's own five-value
                        // key cycled by position modulo 5.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 1 : 5 : 51 : 81 : 41));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decodeNow = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            stage = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            stage = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            stage = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            stage = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            stage = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            messages = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            stage = 0;
                            index = 1;
                            continue decode;
                    }
                }
                decodeNow = 1;
            }
        }
    }
}
