/*
 * Continuation that maps a finished query task's cursor to a UserInfo2 through UserDao.readUser.
 * The cursor is passed on as is, with no null check here.
 */
package app.conversation;

import android.database.Cursor;

import app.conversation.model.UserInfo2;
import app.core.task.Callback;
import app.core.task.Task;

final class CursorMapper implements Callback<Cursor, UserInfo2> {
    CursorMapper() {
    }

    @Override
    public final UserInfo2 then(Task<Cursor> task) {
        return UserDao.readUser((Cursor) task.getResult());
    }

}
