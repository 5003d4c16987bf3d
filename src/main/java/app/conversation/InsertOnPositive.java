/*
 * Continuation on a Long task. When the result is above zero, it writes the held values onto the
 * user through UserDao.updateUserValues, then returns the same task unchanged; zero or negative
 * results skip the update.
 */
package app.conversation;

import android.content.ContentValues;

import app.conversation.model.UserInfo2;
import app.core.task.Callback;
import app.core.task.Task;

final class InsertOnPositive implements Callback<Long, Task<Long>> {
    final ContentValues values;
    final UserInfo2 user;

    InsertOnPositive(UserInfo2 userInfo, ContentValues contentValues) {
        user = userInfo;
        values = contentValues;
    }

    @Override
    public final Task<Long> then(Task<Long> task) {
        if (((Long) task.getResult()) > 0L) {
            UserDao.updateUserValues(user, values);
        }
        return task;
    }

}
