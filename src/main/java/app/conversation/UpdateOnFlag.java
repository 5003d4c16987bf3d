/*
 * Continuation that passes a Boolean task result through unchanged. As a side effect, it writes
 * the held values onto the user through UserDao.updateUserValues only when both that result and
 * the constructor flag are true.
 */
package app.conversation;

import android.content.ContentValues;

import app.conversation.model.UserInfo2;
import app.core.task.Callback;
import app.core.task.Task;

final class UpdateOnFlag implements Callback<Boolean, Boolean> {
    final boolean flag;
    final ContentValues values;
    final UserInfo2 user;

    UpdateOnFlag(boolean flag, UserInfo2 userInfo, ContentValues contentValues) {
        this.flag = flag;
        user = userInfo;
        values = contentValues;
    }

    @Override
    public final Boolean then(Task<Boolean> task) {
        boolean result = ((Boolean) task.getResult()).booleanValue();
        // With the flag false, the same result is still returned, so the chain sees one value
        // whether or not the user was updated.
        if (result && flag) {
            UserDao.updateUserValues(user, values);
        }
        return Boolean.valueOf(result);
    }
}
