/*
 * Stores, clears and reads per-table records of message ids with their create times, always
 * through DbHelper. insertRecord and recordReceivedMessages write rows, queryIds reads the id
 * column back into a set, and clearTable runs one built statement. Column names and SQL fragments
 * come from string tables built once in static initialisers. The table name is passed in by each
 * caller, so one set of methods serves any table of this shape.
 */
package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;

import app.conversation.model.ChatConversation;
import app.conversation.model.ChatMessage;
import app.core.task.Task;
import app.storage.sqlite.Database;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ConversationDao {

    /**
     * Writes one row asynchronously. The task holds the row id from DbHelper.insertAsync, or 0
     * when the init check fails or the insert throws.
     */
    public static Task<java.lang.Long> insertRecord(long id, long createTime, java.lang.String table) {
        ContentValues values = new ContentValues();
        values.put(strings[0], Long.valueOf(id));
        values.put(strings[1], Long.valueOf(createTime));
        return DbHelper.insertAsync(table, values);
    }

    /**
     * All inserts run in one transaction on the work executor through DbHelper.runAsync. An
     * Exception from any insert ends that transaction without it being marked successful, and the
     * task resolves to null.
     */
    public static Task<java.lang.Void> recordReceivedMessages(ChatConversation conversation, Collection<ChatMessage> messages, java.lang.String table) {
        return DbHelper.runAsync(new DbHelper.TaskCallable<Void>() {
            private static final String[] strings;

            static {
                // Each entry is decoded by XOR with a key that repeats every five characters.
                String[] buf = new String[]{"", ""};
                for (int idx = 0; idx < buf.length; idx++) {
                    char[] chrarr = buf[idx].toCharArray();
                    for (int i = 0; i < chrarr.length; i++) {
                        switch (i % 5) {
                            case 0:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 14);
                                break;
                            case 1:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 38);
                                break;
                            case 2:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 102);
                                break;
                            case 3:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 88);
                                break;
                            default:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 83);
                                break;
                        }
                    }
                    buf[idx] = new String(chrarr).intern();
                }
                strings = buf;
            }

            @Override
            public final Void run(Database database) {
                // DbHelper.insert catches its own errors and returns 0, so the loop never stops
                // early on a failed row.
                Iterator iterator = messages.iterator();
                while (iterator.hasNext()) {
                    ChatMessage message = (ChatMessage) iterator.next();
                    long serverMessageId = message.getServerMessageId();
                    ContentValues values = new ContentValues();
                    values.put(strings[0], Long.valueOf(serverMessageId));
                    values.put(strings[1], Long.valueOf(message.getCreateTime()));
                    DbHelper.insert(table, values, 4);
                    // Called for each message after its insert, whether or not that insert
                    // returned a row id.
                    conversation.addLoadedId(serverMessageId);
                }
                return null;
            }
        });
    }

    /**
     * The table name is spliced in twice as raw text, not as a bound argument. execSql drops any
     * error, so this method gives no sign of failure. Capacity 22 is only the initial buffer size.
     */
    public static void clearTable(java.lang.String table) {
        DbHelper.execSql(new StringBuilder(22).append(strings[2]).append(table).append(strings[4]).append(table).append(strings[3]).toString());
    }

    /**
     * Reads the column keyed by strings[0] from every row, with strings[5] passed as the order-by
     * clause. Duplicate ids collapse into one entry because the result is a HashSet.
     */
    public static java.util.Set<java.lang.Long> queryIds(java.lang.String table) {
        Set<Long> ids = new HashSet<Long>();
        Cursor cursor = DbHelper.query(table, null, null, null, strings[5], null);
        // A null cursor, from a failed init check or a thrown query, returns the empty set at
        // once. A cursor with zero rows skips the loop but still reaches the close below.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor == null) {
                return ids;
            }
        } else {
            // On any failure while reading, the cursor is closed before rethrowing, because the
            // close after the block is skipped in that case.
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndex(strings[0])));
                }
            }
            catch (java.lang.Throwable e) {
                cursor.close();
                throw e;
            }
        }
        cursor.close();
        return ids;
    }

    /**
     * Index 0 keys the id both when insertRecord writes it and when queryIds reads it, and index 1
     * keys the create time. Index 5 orders the query, and indexes 2 to 4 frame clearTable's
     * statement.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded by XOR with a key that repeats every five characters.
        String[] buf = new String[]{"", "", "", "", "", ""};
        for (int idx = 0; idx < buf.length; idx++) {
            char[] chrarr = buf[idx].toCharArray();
            for (int i = 0; i < chrarr.length; i++) {
                switch (i % 5) {
                    case 0:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 92);
                        break;
                    case 1:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 124);
                        break;
                    case 2:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 26);
                        break;
                    case 3:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 75);
                        break;
                    default:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 71);
                        break;
                }
            }
            // Interning makes each decoded entry the shared canonical instance of that string.
            buf[idx] = new String(chrarr).intern();
        }
        strings = buf;
    }
}
