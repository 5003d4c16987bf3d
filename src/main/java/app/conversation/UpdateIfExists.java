/*
 * Continuation that runs an asynchronous update of one row only when the preceding Boolean task is
 * true. The row is chosen by a where clause that SqlUtil.buildWhere builds from one column name,
 * and the integer id is bound as a string argument. When the flag is false, it logs a warning and
 * resolves to false without touching the database.
 */
package app.conversation;

import android.content.ContentValues;

import app.conversation.util.SqlUtil;
import app.core.log.Logger;
import app.core.task.Callback;
import app.core.task.Task;

final class UpdateIfExists implements Callback<Boolean, Task<Boolean>> {
    final ContentValues values;
    final int id;
    final String table;

    UpdateIfExists(String str, ContentValues contentValues, int i) {
        this.table = str;
        this.values = contentValues;
        this.id = i;
    }

    @Override
    public final Task<Boolean> then(Task<Boolean> task) {
        // False comes back both for a skipped update and for a failed one, since
        // DbHelper.updateAsync also resolves to false on its own failures.
        if (((Boolean) task.getResult()).booleanValue()) {
            // The id is passed through whereArgs rather than the SQL text, so the database layer
            // binds it. For example, id 7 is bound as the string "7".
            return DbHelper.updateAsync(this.table, this.values, SqlUtil.buildWhere(new String[]{strings[1]}), new String[]{String.valueOf(this.id)});
        }
        Logger.warn(strings[2], strings[0]);
        return Task.forResult(Boolean.valueOf(false));
    }

    /**
     * Index 1 names the where-clause column, and indexes 2 and 0 are the log tag and message for
     * the skipped case.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded by XOR with a key that repeats every five characters.
        String[] buf = new String[]{"", "", ""};
        for (int idx = 0; idx < buf.length; idx++) {
            char[] chrarr = buf[idx].toCharArray();
            for (int i = 0; i < chrarr.length; i++) {
                switch (i % 5) {
                    case 0:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 54);
                        break;
                    case 1:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 106);
                        break;
                    case 2:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 92);
                        break;
                    case 3:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 89);
                        break;
                    default:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 87);
                        break;
                }
            }
            buf[idx] = new String(chrarr).intern();
        }
        strings = buf;
    }
}
