/*
 * Continuation that, given a boolean task result, either updates the stored user with fixed flags
 * or, when the result is false, counts the user's stored rows and turns that count into a Boolean
 * through PositiveLongCheck.
 */
package app.conversation;

import app.conversation.model.UserInfo2;
import app.core.task.Callback;
import app.core.task.Task;

final class ConditionalLoad implements Callback<Boolean, Task<Boolean>> {
    final boolean fromServer;
    final boolean forceUpdate;
    final boolean keepCache;
    final boolean notifyChange;
    final UserInfo2 user;


    /**
     * The flags are fixed here, with server on and force, notify and keep-cache off, so only the
     * user differs between instances.
     */
    ConditionalLoad(UserInfo2 userInfo) {
        fromServer = true;
        forceUpdate = false;
        notifyChange = false;
        keepCache = false;
        user = userInfo;
    }

    @Override
    public final Task<Boolean> then(Task<Boolean> task) {
        // True chains straight into UserDao.updateUser. False yields a new Boolean task that is
        // true only for a count above zero, and no update runs on that branch.
        if (((Boolean) task.getResult()).booleanValue()) {
            return UserDao.updateUser(user, fromServer, forceUpdate, notifyChange, keepCache);
        }
        return UserDao.countUser(user).continueWith(new PositiveLongCheck(this));
    }

}
