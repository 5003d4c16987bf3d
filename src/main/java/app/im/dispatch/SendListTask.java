/*
 * Runs a batch send on the sender's pool. It asks OperationFactory for an operation keyed by the
 * list type and 0, then starts it with the stored target, list, type, force flag and callback.
 */
package app.im.dispatch;

import app.group.operation.OperationFactory;

import cn.jpush.im.api.BasicCallback;

import java.util.List;
import java.util.concurrent.Callable;

final class SendListTask implements Callable<Object> { final MessageSender sender;
    final String target;

    /**
     * The list is a raw List, and MessageSender creates this task only for non-null, non-empty
     * lists.
     */
    final List messages;
    final int type;
    final boolean force;
    final BasicCallback callback;

    SendListTask(MessageSender MessageSender, String target, List messages,
                 int type, boolean force, BasicCallback callback) {
        this.sender = MessageSender;
        this.target = target;
        this.messages = messages;
        this.type = type;
        this.force = force;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        OperationFactory.create(type, 0)
                .start(target, messages, type, force, callback);
        return null;
    }
}
