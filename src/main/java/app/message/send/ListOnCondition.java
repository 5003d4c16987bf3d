package app.message.send;

import app.chat.base.task.Callback;
import app.chat.base.task.Task;

import java.util.List;

/**
 * Yields the given messages when the task's result is true, else null.
 */
final class ListOnCondition implements Callback {
    final List chatMessages;

    ListOnCondition(List list) {
        super();
        chatMessages = list;
    }

    @Override
    public final Object apply(Task task) {
        if (task.getResult() != null) {
            if (((Boolean) task.getResult()).booleanValue()) {
                return chatMessages;
            }
            return null;
        } else {
            return null;
        }
    }
}
