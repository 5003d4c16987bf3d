/*
 * Single path to the conversation database. Every helper first calls CallbackUtil.checkInit with a
 * label from its string table, then fetches the Database from the DbManager singleton for
 * AppGlobals.context. Synchronous helpers return plain values, and async ones chain the database
 * call after a task already completed with null. All of them catch exceptions, print the stack
 * trace and return false, 0 or null instead of throwing. runAsync and runInTransaction wrap a
 * TaskCallable in a transaction on Database.workExecutor and deliver the result on
 * Database.resultExecutor.
 */
package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;

import app.conversation.db.DbManager;
import app.conversation.util.CallbackUtil;
import app.core.log.Logger;
import app.core.task.Callback;
import app.core.task.Task;
import app.storage.sqlite.Database;

import cn.jpush.im.android.api.exceptions.JMessageException;

import java.util.concurrent.Callable;

public final class DbHelper {

    /**
     * Returns the result of Database.delete, or false when the init check fails or the delete
     * throws. Callers cannot tell those cases from a false result of the delete itself.
     */
    protected static boolean delete(java.lang.String table, java.lang.String whereClause, java.lang.String[] whereArgs) {
        // The check label is strings[3] followed by the table name, and capacity 12 is only an
        // initial buffer size.
        if (!CallbackUtil.checkInit(new StringBuilder(12).append(strings[3]).append(table).toString())) {
            return false;
        }
        try {
            boolean deleted = DbManager.getInstance(AppGlobals.context).getDatabase().delete(table, whereClause, whereArgs);
            return deleted;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as delete, but deferred. A failure before the chain starts gives an already
     * finished false task, and otherwise the task carries the Boolean from Database.deleteAsync.
     */
    protected static Task<java.lang.Boolean> deleteAsync(java.lang.String table, java.lang.String whereClause, java.lang.String[] whereArgs) {
        if (!CallbackUtil.checkInit(new StringBuilder(12).append(strings[3]).append(table).toString())) {
            return Task.forResult(Boolean.valueOf(false));
        }
        try {
            Database database = DbManager.getInstance(AppGlobals.context).getDatabase();
            Task startTask = Task.forResult(null);
            return database.deleteAsync(startTask, table, whereClause, whereArgs);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return Task.forResult(Boolean.valueOf(false));
        }
    }

    /**
     * Runs a statement that returns no rows. Errors are printed and dropped, so callers such as
     * ConversationDao.clearTable get no failure signal.
     */
    protected static void execSql(java.lang.String sql) {
        if (!CallbackUtil.checkInit(strings[13])) {
            return;
        }
        try {
            DbManager.getInstance(AppGlobals.context).getDatabase().execSQL(sql);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row id from Database.insert, and 0 stands for both a failed init check and a
     * thrown exception. The conflict algorithm is passed through unchanged.
     */
    protected static long insert(java.lang.String table, android.content.ContentValues values, int conflictAlgorithm) {
        if (!CallbackUtil.checkInit(new StringBuilder(12).append(strings[0]).append(table).toString())) {
            return 0L;
        }
        try {
            long rowId = DbManager.getInstance(AppGlobals.context).getDatabase().insert(table, values, conflictAlgorithm);
            return rowId;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Unlike insert, no conflict algorithm is passed. The task resolves to 0 on the same failures
     * that make insert return 0, and its label uses strings[15].
     */
    protected static Task<java.lang.Long> insertAsync(java.lang.String table, android.content.ContentValues values) {
        if (!CallbackUtil.checkInit(new StringBuilder(12).append(strings[15]).append(table).toString())) {
            return Task.forResult(Long.valueOf(0));
        }
        try {
            Database database = DbManager.getInstance(AppGlobals.context).getDatabase();
            Task startTask = Task.forResult(null);
            return database.insertAsync(startTask, table, values);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return Task.forResult(Long.valueOf(0L));
        }
    }

    /**
     * The caller owns and must close the returned cursor. Null means the init check failed or the
     * query threw, which ConversationDao.queryIds treats as an empty result. Note that orderBy
     * comes before limit in the argument list.
     */
    protected static android.database.Cursor query(java.lang.String table, java.lang.String[] columns, java.lang.String selection, java.lang.String[] selectionArgs, java.lang.String orderBy, java.lang.String limit) {
        if (!CallbackUtil.checkInit(new StringBuilder(16).append(strings[4]).append(table).toString())) {
            return null;
        }
        try {
            android.database.Cursor cursor = DbManager.getInstance(AppGlobals.context).getDatabase().query(table, columns, selection, selectionArgs, orderBy, limit);
            return cursor;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the fixed label strings[14], shared with rawQuery, rather than a table name. The task
     * resolves to a null cursor on failure, so continuations must handle null.
     */
    protected static Task<android.database.Cursor> queryAsync(java.lang.String sql, java.lang.String[] selectionArgs) {
        if (!CallbackUtil.checkInit(strings[14])) {
            return Task.forResult(null);
        }
        try {
            Database database = DbManager.getInstance(AppGlobals.context).getDatabase();
            Task startTask = Task.forResult(null);
            return database.rawQueryAsync(startTask, sql, selectionArgs);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return Task.forResult(null);
        }
    }

    /**
     * Synchronous form of queryAsync, with the same label and a null result on failure. The caller
     * owns the cursor.
     */
    protected static android.database.Cursor rawQuery(java.lang.String sql, java.lang.String[] selectionArgs) {
        if (!CallbackUtil.checkInit(strings[14])) {
            return null;
        }
        try {
            android.database.Cursor cursor = DbManager.getInstance(AppGlobals.context).getDatabase().rawQuery(sql, selectionArgs);
            return cursor;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Public, unlike the other single-statement helpers. Returns false for a failed init check, a
     * thrown exception or a false result from Database.update.
     */
    public static boolean update(java.lang.String table, android.content.ContentValues values, java.lang.String whereClause, java.lang.String[] whereArgs) {
        if (!CallbackUtil.checkInit(new StringBuilder(16).append(strings[2]).append(table).toString())) {
            return false;
        }
        try {
            boolean updated = DbManager.getInstance(AppGlobals.context).getDatabase().update(table, values, whereClause, whereArgs);
            return updated;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asynchronous form of update, called by UpdateIfExists. Its check label uses strings[1],
     * separate from the strings[2] that update uses.
     */
    protected static Task<java.lang.Boolean> updateAsync(java.lang.String table, android.content.ContentValues values, java.lang.String whereClause, java.lang.String[] whereArgs) {
        if (!CallbackUtil.checkInit(new StringBuilder(16).append(strings[1]).append(table).toString())) {
            return Task.forResult(Boolean.valueOf(false));
        }
        try {
            Database database = DbManager.getInstance(AppGlobals.context).getDatabase();
            Task startTask = Task.forResult(null);
            return database.updateAsync(startTask, table, values, whereClause, whereArgs);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            return Task.forResult(Boolean.valueOf(false));
        }
    }

    /**
     * Two hops: the callable runs work through runInTransaction on Database.workExecutor, and the
     * identity continuation then completes on Database.resultExecutor. Because runInTransaction
     * catches any Exception from work, the task normally resolves to null rather than failing.
     */
    public static <T extends java.lang.Object> Task<T> runAsync(TaskCallable<T> work) {
        return Task.call(new Callable<T>() {
            private static final String[] strings;

            static {
                // Each entry is decoded by XOR with a key that repeats every five characters.
                String[] buf = new String[]{"", ""};
                for (int idx = 0; idx < buf.length; idx++) {
                    char[] chrarr = buf[idx].toCharArray();
                    for (int i = 0; i < chrarr.length; i++) {
                        switch (i % 5) {
                            case 0:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 8);
                                break;
                            case 1:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 55);
                                break;
                            case 2:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 26);
                                break;
                            case 3:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 15);
                                break;
                            default:
                                chrarr[i] = (char) ((int) chrarr[i] ^ 120);
                                break;
                        }
                    }
                    buf[idx] = new String(chrarr).intern();
                }
                strings = buf;
            }

            @Override
            public final T call() {
                // Logs the current thread name so the hand-off to the work executor can be traced.
                Logger.info(strings[0], new StringBuilder(21).append(strings[1]).append(Thread.currentThread().getName()).toString());
                return runInTransaction(work);
            }
        }, Database.workExecutor).continueWithTask(new Callback<T, Task<T>>() {
            @Override
            public final Task<T> then(Task<T> task) {
                return task;
            }

        }, Database.resultExecutor);
    }

    /**
     * Runs work between beginTransaction and endTransaction on the shared Database, and returns
     * null without running it when the init check fails. The transaction is marked successful only
     * when work returns without an Exception. On an Exception the message is logged at debug
     * level, the result stays null, and endTransaction still runs in finally.
     */
    public static <T extends java.lang.Object> T runInTransaction(TaskCallable<T> work) {
        if (!CallbackUtil.checkInit(strings[10])) {
            return null;
        }
        Database database = null;
        T result = null;
        try {
            database = DbManager.getInstance(AppGlobals.context).getDatabase();
            // Each step logs the thread name and database.getState(), joined by strings[8]. The
            // log before begin uses strings[6], after begin strings[7], after work strings[11],
            // and before end strings[5].
            Logger.debug(strings[12], new StringBuilder(64).append(strings[6]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getState()).toString());
            database.beginTransaction();
            Logger.debug(strings[12], new StringBuilder(64).append(strings[7]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getState()).toString());
            result = work.run(database);
            Logger.debug(strings[12], new StringBuilder(64).append(strings[11]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getState()).toString());
            // Reached only when work.run returns without throwing.
            database.setTransactionSuccessful();
        }
        catch (java.lang.Exception e) {
            Logger.debug(strings[12], new StringBuilder(31).append(strings[9]).append(e.getMessage()).toString());
        }

        finally {
            // database is still null only if getting it threw; in that case no transaction was
            // begun and none is ended.
            if (database != null) {
                Logger.debug(strings[12], new StringBuilder(64).append(strings[5]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getState()).toString());
                database.endTransaction();
            }
        }

        return result;
    }


    /**
     * Unit of work given the open Database inside runInTransaction. It may throw
     * JMessageException, which runInTransaction catches along with any other Exception.
     */
    public static interface TaskCallable<T extends java.lang.Object>   {

        T run(Database database) throws JMessageException;
    }


    /**
     * Indexes 0 to 4 and 15 prefix table names in the single-statement checks, while 13 and 14 are
     * fixed labels for execSql and the raw queries. Indexes 5 to 12 serve runInTransaction as its
     * check label, log tag and message parts.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded by XOR with a key that repeats every five characters.
        String[] buf = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int idx = 0; idx < buf.length; idx++) {
            char[] chrarr = buf[idx].toCharArray();
            for (int i = 0; i < chrarr.length; i++) {
                switch (i % 5) {
                    case 0:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 12);
                        break;
                    case 1:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 51);
                        break;
                    case 2:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 13);
                        break;
                    case 3:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 93);
                        break;
                    default:
                        chrarr[i] = (char) ((int) chrarr[i] ^ 58);
                        break;
                }
            }
            buf[idx] = new String(chrarr).intern();
        }
        strings = buf;
    }
}
