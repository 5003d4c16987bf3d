/*
 * Sends one group event by wrapping it in a one-element list. The operation is chosen from the
 * event's type and started with no target, type 0, force off and no callback.
 */
package app.im.dispatch;

import app.im.client.message.content.GroupEvent;
import app.group.operation.GroupOperation;
import app.group.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class SendSingleTask implements Callable<Object> {
    final GroupEvent message;
    final MessageSender sender;

    SendSingleTask(MessageSender sender, GroupEvent message) {
        this.sender = sender;
        this.message = message;
    }

    @Override
    public final Object call() {
        // The arguments are in reverse order from SendListTask. Here the first is fixed at 0 and
        // the event type goes second.
        GroupOperation operation = OperationFactory.create(0, this.message.getType());
        List<GroupEvent> messages = new ArrayList<>();
        messages.add(this.message);
        operation.start(null, messages, 0, false, null);
        return null;
    }
}
