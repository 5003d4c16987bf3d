/*
 * Runs after a message-delete reply. Only when the reply code is 0 and the task's id list is not
 * null, it calls UserInfoCache.setUserStarred with false for each id in that list, then returns
 * null.
 */
package app.group.sync;

import app.chat.cache.UserInfoCache;

import java.util.concurrent.Callable;

final class ClearMessagesLoader implements Callable {
    final MessageDeleteTask task;

    final TypedValue request;

    ClearMessagesLoader(MessageDeleteTask messageDeleteTask, TypedValue typedValue) {
        task = messageDeleteTask;
        request = typedValue;
    }

    @Override
    public final Object call() {
        if (request.extra.getCode() == 0 && task.messageIds != null) {
            for (Long longValue : task.messageIds) {
                UserInfoCache.getInstance().setUserStarred(longValue.longValue(), false);
            }
        }
        return null;
    }
}
