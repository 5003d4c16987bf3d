/*
 * Stores and reads chat messages for a conversation key in a local database through DbHelper.
 * toValues maps ChatMessage fields to ContentValues, and fromCursor maps a row back. Most public
 * reads and writes first check the key with tableExists, and when that check fails they log a
 * warning and return null, false, 0 or the list they were given. Rows are found either by local id
 * or by server message id, and save and updateServerIds use the server id to reuse an existing row
 * instead of inserting a second one. The asynchronous variants chain Task callbacks so the
 * existence check finishes before the update runs.
 */
package app.im.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.im.account.session.AppKeyProvider;
import app.im.common.json.JsonUtil;
import app.im.common.log.Logger;
import app.im.common.task.Callback;
import app.im.common.task.Task;
import app.im.conversation.model.ChatMessage;
import app.message.send.MessageSender;
import app.im.conversation.remote.receipt.MessageReceipt;
import app.im.conversation.util.FeatureFlags;
import app.im.conversation.util.SqlUtil;
import app.im.shared.json.core.reflect.TypeHolder;
import app.im.storage.db.DbSession;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; its sole state is the string tables below, which are filled once when
 * the class loads and only read after that.
 */
public final class MessageDao {

    /**
     * Column keys, SQL fragments and log texts, looked up by index everywhere in the class; the
     * int array is the key passed to decode.
     */
    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    }, new int[]{80, 29, 117, 58, 48});

    /**
     * Log texts and column keys used only inside updateReceipts.
     */
    private static final String[] RECEIPT_STRINGS = decode(new String[]{
            "", "", "", "", "", "", ""
    }, new int[]{126, 3, 35, 115, 90});

    /**
     * Log texts used only inside updateServerIds.
     */
    private static final String[] SAVE_STRINGS = decode(new String[]{
            "", "", "", ""
    }, new int[]{86, 127, 31, 104, 99});

    /**
     * Log texts and the id column key used only by updateRecordAsync.
     */
    private static final String[] UPDATE_STRINGS = decode(new String[]{
            "", "", ""
    }, new int[]{24, 29, 22, 56, 7});

    // Decodes each entry by XOR with a repeating five-value key
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                // The character at position p is XORed with key[p % 5]; for example, position 7
                // uses key[2], and positions 0 and 5 both use key[0].
                chars[position] = (char) (chars[position] ^ key[position % 5]);
                position++;
            } while (position < chars.length);
            // intern() makes equal decoded strings share one instance with any matching string
            // constant.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Writes only the content JSON column; unlike updateContent, it leaves the stored content type
     * unchanged, and it returns a Task instead of blocking.
     */
    public static Task<Boolean> updateContentAsync(String ownerAppKey, int id, MessageContent content) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[2], content.toJson());
        return updateRecordAsync(ownerAppKey, id, values);

    }

    /**
     * Synchronous status write matched on the STRINGS[0] id column; the status is stored as the
     * enum's toString text, and fromCursor reads it back with valueOf.
     */
    public static boolean updateStatus(String ownerAppKey, int id, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[15], status.toString());
        return updateById(ownerAppKey, id, values);
    }

    /**
     * Same values as updateStatus, but routed through updateRecordAsync, so the row is matched on
     * UPDATE_STRINGS[2] after an asynchronous existence check.
     */
    public static Task<Boolean> updateStatusAsync(String ownerAppKey, int id, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[15], status.toString());
        return updateRecordAsync(ownerAppKey, id, values);
    }


    /**
     * Returns null when the key check fails or no row matches; otherwise only the first row, in
     * STRINGS[3] order, is converted.
     */
    public static ChatMessage getById(int id, Object from, ConversationType convType, String targetID_appKey) {
        if (!tableExists(targetID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[4]);
            return null;
        }
        // The local id is bound as a selection argument rather than joined into the SQL text.
        Cursor cursor = DbHelper.query(targetID_appKey, null, SqlUtil.whereEquals(new String[]{STRINGS[0]}), new String[]{String.valueOf(id)}, STRINGS[3], null);
        ChatMessage chatMessage = null;
        if (cursor == null || cursor.getCount() <= 0) {
            // An empty cursor is closed before the early return so it is not left open.
            if (cursor != null)
                cursor.close();
            return chatMessage;
        }
        try {
            // The cursor is closed in finally even if fromCursor throws while parsing a stored
            // enum name.
            if (cursor.moveToFirst()) {
                chatMessage = fromCursorWithOwner(targetID_appKey, cursor, from, convType);
            }
        } finally {
            cursor.close();
        }
        return chatMessage;
    }

    /**
     * Same flow as getById, but matched on the server message id column, STRINGS[1].
     */
    public static ChatMessage getByServerId(long serverMessageId, Object from, ConversationType convType, String targetID_appKey) {
        if (!tableExists(targetID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[4]);
            return null;
        }
        Cursor cursor = DbHelper.query(targetID_appKey, null, SqlUtil.whereEquals(new String[]{STRINGS[1]}), new String[]{String.valueOf(serverMessageId)}, STRINGS[3], null);
        ChatMessage chatMessage = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return chatMessage;
        }
        try {
            if (cursor.moveToFirst()) {
                chatMessage = fromCursorWithOwner(targetID_appKey, cursor, from, convType);
            }
        } finally {
            cursor.close();
        }
        return chatMessage;
    }

    /**
     * Applies a batch of read receipts in one DbHelper.runAsync job and resolves to metadata for
     * the receipts that actually changed a row.
     */
    public static Task<List<MessageReceiptStatusChangeEvent.MessageReceiptMeta>> updateReceipts(final String convTargetID, final Collection<MessageReceipt> receipts) {
        return DbHelper.runAsync(new DbHelper.TaskCallable() {
            @Override
            public Object call(DbSession session) {
                // Each server id starts at 0 and is then overwritten with the stored count, so an
                // id with no row in the table keeps 0.
                Map<Long, Integer> receiptsCnt = new HashMap<Long, Integer>();
                for (MessageReceipt mr : receipts) {
                    receiptsCnt.put(mr.getServerMsgId(), 0);
                }
                fillUnreceiptCounts(receiptsCnt, convTargetID);
                List<MessageReceiptStatusChangeEvent.MessageReceiptMeta> messageReceiptMetas = new ArrayList<>();
                // One ContentValues is reused across iterations; both keys are overwritten every
                // time, so no value from an earlier receipt leaks into a later update.
                ContentValues values = new ContentValues();
                for (MessageReceipt v : receipts) {
                    Logger.debug(RECEIPT_STRINGS[2], RECEIPT_STRINGS[6] + v.getServerMsgId() + RECEIPT_STRINGS[0] + v.getMtime() + RECEIPT_STRINGS[1] + v.getUnreceiptCnt() + RECEIPT_STRINGS[5] + receiptsCnt.get(v.getServerMsgId()));
                    // A receipt is applied only when its count is lower than the stored one, so
                    // counts only decrease. For example, stored 5 and incoming 3 updates the row,
                    // while incoming 5 or 7 is skipped. A message missing from the table keeps 0,
                    // so a non-negative count never passes this check.
                    if (v.getUnreceiptCnt() < receiptsCnt.get(v.getServerMsgId())) {
                        values.put(RECEIPT_STRINGS[4], v.getUnreceiptCnt());
                        values.put(RECEIPT_STRINGS[3], v.getMtime());
                        MessageDao.updateByServerId(convTargetID, v.getServerMsgId(), values);
                        messageReceiptMetas.add(new MessageReceiptStatusChangeEvent.MessageReceiptMeta(v.getServerMsgId(), v.getUnreceiptCnt(), v.getMtime()));
                    }
                }
                return messageReceiptMetas;
            }
        });
    }

    /**
     * Replaces the value for each server id in the map with the count stored in the STRINGS[10]
     * column; ids without a row keep whatever value the caller put in.
     */
    private static void fillUnreceiptCounts(Map<Long, Integer> receiptsCnt, String convTargetID) {
        Logger.debug(STRINGS[5], STRINGS[27] + convTargetID + STRINGS[28] + receiptsCnt);
        // An empty map returns before any query is built from its key set.
        if (receiptsCnt.isEmpty()) {
            return;
        }
        if (tableExists(convTargetID)) {
            // Loads only the server id and count columns for all requested ids in a single IN
            // query.
            Cursor cursor = DbHelper.query(convTargetID, new String[]{STRINGS[1], STRINGS[10]}, SqlUtil.whereIn(STRINGS[1], receiptsCnt.keySet()), null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        Long serverMsgId = cursor.getLong(cursor.getColumnIndex(STRINGS[1]));
                        int unreceiptCnt = cursor.getInt(cursor.getColumnIndex(STRINGS[10]));
                        receiptsCnt.put(serverMsgId, unreceiptCnt);
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(STRINGS[5], STRINGS[29] + receiptsCnt);
    }

    /**
     * Sets the server id on the row with the given local id; save and updateServerIds later use
     * this value to find the row again.
     */
    public static boolean updateServerMessageId(String key, int id, Long serverMsgId) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[1], serverMsgId);

        return updateById(key, id, values);
    }


    /**
     * Writes to the STRINGS[8] column, the same column that toValues fills from getCreateTime.
     */
    public static boolean updateCreateTime(String appKey, int id, long newCreateTime) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[8], newCreateTime);

        return updateById(appKey, id, values);
    }

    /**
     * Accepts the update only when its mtime is strictly newer than the stored one. For example,
     * with 100 stored, an update at 150 writes and returns the update's result, while one at 100
     * returns false.
     */
    public static boolean updateUnreceipt(String appKey, long serverMsgId, int unreceiptCnt, long unreceiptMtime) {

        // getUnreceiptMtime gives 0 when no row exists, so any positive mtime passes here;
        // updateByServerId then matches on the server id and decides the result.
        if (unreceiptMtime > getUnreceiptMtime(serverMsgId, appKey)) {
            ContentValues values = new ContentValues();
            values.put(STRINGS[10], unreceiptCnt);
            values.put(STRINGS[20], unreceiptMtime);
            return updateByServerId(appKey, serverMsgId, values);
        }

        return false;
    }

    /**
     * Returns the local id and also stores it on msg; returns 0 when the key check fails.
     */
    public static Long save(ChatMessage msg, String targetID_appKey) {

        ContentValues values = toValues(msg);

        boolean success = tableExists(targetID_appKey);
        if (!success) {
            Logger.warn(STRINGS[5], STRINGS[40]);
            return 0L;
        } else {
            long id;
            int localId;
            // A nonzero server id that already has a row reuses that row's local id, so no
            // duplicate is inserted; a server id of 0, or no match, falls through to an insert.
            if (0L != msg.getServerMessageId().longValue() && (localId = findLocalId(msg.getServerMessageId().longValue(), targetID_appKey)) != 0) {
                id = localId;
            } else {
                // The insert id is narrowed to int when stored on msg.
                id = DbHelper.insert(targetID_appKey, values, 4);
            }
            msg.setId((int) id);
            return (id);
        }
    }

    /**
     * Deletes the row whose STRINGS[0] column equals the given local id.
     */
    public static Boolean deleteById(int id, String sourceID_appKey) {
        if (!tableExists(sourceID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[30]);
            return false;
        }
        boolean success = DbHelper.delete(sourceID_appKey, SqlUtil.whereEquals(new String[]{STRINGS[0]}), new String[]{String.valueOf(id)});
        return success;
    }

    /**
     * Async form of tableExists: an empty key resolves to false at once without a query; otherwise
     * hasRows runs on the query result, which also closes the cursor.
     */
    private static Task<Boolean> tableExistsAsync(String sourceID_appKey) {
        if (TextUtils.isEmpty(sourceID_appKey)) {
            return Task.fromResult(false);
        }
        return DbHelper.rawQueryAsync(STRINGS[34] + sourceID_appKey + "", null).then(new Callback() {
            @Override
            public Object apply(Task task) {
                Cursor cursor = (Cursor) task.getResult();
                return hasRows(cursor);
            }
        });
    }

    /**
     * Runs a raw query built from a fixed prefix and the key, and treats any returned row as a
     * yes; an empty or null key is a no without touching the database.
     */
    private static Boolean tableExists(String targetID_appKey) {
        if (TextUtils.isEmpty(targetID_appKey)) {
            return false;
        }
        return hasRows(DbHelper.rawQuery(STRINGS[34] + targetID_appKey + "", null));
    }

    /**
     * Shared synchronous update keyed on the local id column, STRINGS[0]; it logs and returns
     * false when the key check fails.
     */
    private static Boolean updateById(String sourceID_appKey, int id, ContentValues values) {
        if (!tableExists(sourceID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[43]);
            return false;
        }
        Boolean success = DbHelper.update(sourceID_appKey, values, SqlUtil.whereEquals(new String[]{STRINGS[0]}), new String[]{String.valueOf(id)});
        return success;
    }

    /**
     * Same as updateById but keyed on the server message id column; used by updateReceipts and
     * updateUnreceipt.
     */
    private static Boolean updateByServerId(String sourceID_appKey, long serverMessageId, ContentValues values) {
        if (!tableExists(sourceID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[43]);
            return false;
        }

        Boolean success = DbHelper.update(sourceID_appKey, values, SqlUtil.whereEquals(new String[]{STRINGS[1]}), new String[]{String.valueOf(serverMessageId)});
        return success;
    }

    /**
     * Takes the first row in STRINGS[45] order, and latestFromCursor closes the cursor.
     */
    public static ChatMessage getLatest(Object from, ConversationType convType, String targetID_appKey) {
        if (!tableExists(targetID_appKey)) {
            Logger.warn(STRINGS[5], STRINGS[44]);
            return null;
        }
        Cursor cursor = DbHelper.query(targetID_appKey, null, null, null, STRINGS[45], "");
        return latestFromCursor(cursor, targetID_appKey, from, convType);
    }

    /**
     * loadBefore and loadAfter differ only in the SQL fragment they pass to loadRange; rows are
     * appended to the caller's results list, which is also returned.
     */
    public static <T extends Message> List<T> loadBefore(ArrayList<T> results, int separator, int count, Object from, ConversationType convType, String sourceID_appKey) {

        return loadRange(results, STRINGS[46], separator, count, from, convType, sourceID_appKey);
    }

    public static <T extends Message> List<T> loadAfter(ArrayList<T> results, int separator, int count, Object from, ConversationType convType, String sourceID_appKey) {

        return loadRange(results, STRINGS[9], separator, count, from, convType, sourceID_appKey);
    }

    /**
     * Appends every row in STRINGS[3] order to results; when the key check fails, results comes
     * back unchanged.
     */
    public static <T extends Message> List<T> loadAll(ArrayList<T> results, Object from, ConversationType convType, String targetID_appKey) {
        if (tableExists(targetID_appKey)) {
            Cursor cursor =
                    DbHelper.query(targetID_appKey, null, null, null, STRINGS[3], null);
            return addAllFromCursor(cursor, results, targetID_appKey, from, convType);
        } else {
            Logger.warn(STRINGS[5], STRINGS[33]);
        }
        return results;
    }

    /**
     * The second parameter is a SQL fragment, not an id. The statement is the concatenation prefix
     * + key + fragment + middle text + count + text + datumId, so count and datumId are written
     * straight into the SQL text.
     */
    private static <T extends Message> List<T> loadRange(ArrayList<T> results, String targetId, int datumId, int count, Object from, ConversationType convType, String targetID_appKey) {
        if (tableExists(targetID_appKey)) {
            String sql =
                    STRINGS[37] + targetID_appKey + STRINGS[39] + targetId
                            + STRINGS[36]
                            + count + STRINGS[38]
                            + datumId;
            Cursor cursor = DbHelper.rawQuery(sql, null);
            return addAllFromCursor(cursor, results, targetID_appKey, from, convType);
        } else {
            Logger.warn(STRINGS[5], STRINGS[35]);
        }
        return results;
    }

    /**
     * Selects rows by the numeric status and collects the STRINGS[8] column of each one, which is
     * the column toValues fills from getCreateTime. The result is an empty list when the key check
     * fails or nothing matches.
     */
    public static List<Long> queryIds(int status, String targetID_appKey) {
        List<Long> ids = new ArrayList<Long>();
        if (tableExists(targetID_appKey)) {
            String sql = STRINGS[26] + targetID_appKey + STRINGS[24] + status;
            Cursor cursor = DbHelper.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(cursor.getColumnIndex(STRINGS[8])));
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(STRINGS[5], STRINGS[25] + status + STRINGS[23] + targetID_appKey + STRINGS[22] + ids);
        return ids;
    }

    /**
     * A null where clause and null arguments delete every row; the return value is false when the
     * key check fails.
     */
    public static Boolean deleteAll(String targetID_appKey) {
        boolean success = false;
        if (tableExists(targetID_appKey)) {
            success = DbHelper.delete(targetID_appKey, null, null);
        } else {
            Logger.warn(STRINGS[5], STRINGS[47]);
        }
        return success;
    }

    /**
     * Executes a fixed statement prefix followed by the key; it does nothing but log when
     * tableExists is false.
     */
    public static void dropTable(String targetID_appKey) {
        if (tableExists(targetID_appKey)) {
            DbHelper.execSql(STRINGS[6] + targetID_appKey);
        } else {
            Logger.warn(STRINGS[5], STRINGS[7]);
        }
    }


    /**
     * Builds the message from the current row, then attaches the target object and conversation
     * type supplied by the caller; null from fromCursor is passed on unchanged.
     */
    private static ChatMessage fromCursorWithOwner(String targetID_appKey,
                                                   Cursor cursor,
                                                   Object from,
                                                   ConversationType convType) {
        ChatMessage msg = fromCursor(targetID_appKey, cursor);
        if (msg == null) {
            return null;
        }
        msg.setTarget(from);
        msg.setTargetType(convType);
        return msg;
    }

    /**
     * Converts only the first row and closes the cursor on every path, including an empty cursor.
     */
    private static ChatMessage latestFromCursor(Cursor cursor, String targetID_appKey, Object from, ConversationType convType) {
        ChatMessage chatMessage = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    chatMessage = fromCursorWithOwner(targetID_appKey, cursor, from, convType);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return chatMessage;
    }

    /**
     * Walks all rows from the current position and converts each one; the unchecked cast to T
     * depends on the caller's element type accepting ChatMessage.
     */
    private static <T extends Message> List<T> addAllFromCursor(Cursor cursor, List<T> list, String targetID_appKey, Object from, ConversationType convType) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    T chatMessage = (T) fromCursorWithOwner(targetID_appKey, cursor, from, convType);
                    list.add(chatMessage);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Closes the cursor in both branches, so callers must not use it afterwards; a null cursor
     * counts as no rows.
     */
    private static boolean hasRows(Cursor cursor) {
        Boolean hasRow = false;
        if (cursor != null && cursor.getCount() > 0) {
            hasRow = true;
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return hasRow;
    }

    /**
     * Returns the stored mtime of the first row with this server id, or 0 when the key check fails
     * or no row matches.
     */
    private static long getUnreceiptMtime(long serverMsgId, String targetID_appKey) {
        long unreceiptMtime = 0;
        if (tableExists(targetID_appKey)) {
            Cursor cursor = DbHelper.query(targetID_appKey, new String[]{STRINGS[20]}, SqlUtil.whereEquals(new String[]{STRINGS[1]}), new String[]{String.valueOf(serverMsgId)}, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        unreceiptMtime = cursor.getLong(cursor.getColumnIndex(STRINGS[20]));
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(STRINGS[5], STRINGS[42] + serverMsgId + STRINGS[41] + unreceiptMtime);
        return unreceiptMtime;
    }

    /**
     * Returns the local id of the first row with this server id, or 0 if none matches; callers
     * treat 0 as "not stored yet".
     */
    private static int findLocalId(long key, String targetID_appKey) {
        int id = 0;
        Cursor cursor = DbHelper.query(targetID_appKey, new String[]{STRINGS[0]}, SqlUtil.whereEquals(new String[]{STRINGS[1]}), new String[]{String.valueOf(key)}, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first match is used, even when several rows share the server id.
            cursor.moveToNext();
            id = cursor.getInt(cursor.getColumnIndex(STRINGS[0]));
        } else if (cursor != null) {
            cursor.close();
            return id;
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }


    /**
     * Rebuilds a ChatMessage from the current row; it does not move the cursor, so the caller
     * positions it first.
     */
    private static ChatMessage fromCursor(String targetID_appKey, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String contentTypeString = cursor.getString(cursor.getColumnIndex(STRINGS[16]));
        long createTime = cursor.getLong(cursor.getColumnIndex(STRINGS[8]));
        long serverMsgId = cursor.getLong(cursor.getColumnIndex(STRINGS[1]));
        int id = cursor.getInt(cursor.getColumnIndex(STRINGS[0]));

        ContentType contentType;
        try {
            // A stored type name that is not a ContentType constant is treated as unknown instead
            // of failing.
            contentType = ContentType.valueOf(contentTypeString);
        } catch (IllegalArgumentException e) {
            contentType = ContentType.unknown;
        }

        ChatMessage msg = null;
        if (contentType == ContentType.unknown) {
            Logger.info(STRINGS[5], STRINGS[31]);
            // Unknown types are rebuilt from the raw payload column through
            // MessageSender.buildMessage, which may resolve a concrete type; known types are
            // parsed from the content JSON.
            msg = MessageSender.buildMessage(cursor.getString(cursor.getColumnIndex(STRINGS[13])),
                    MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[17]))), createTime, serverMsgId, 0, 0L, null, false);
        } else {
            msg = new ChatMessage();
            MessageContent content = MessageContent.fromJson(cursor.getString(cursor.getColumnIndex(STRINGS[2])), contentType);
            msg.setContent(content);
            msg.setContentType(contentType);
            msg.setRawContentType(contentTypeString);
            msg.setCreateTime(createTime);
            msg.setServerMessageId(Long.valueOf(serverMsgId));
        }

        if (msg != null) {
            // prepare runs before the row fields are applied, so the values set below come from
            // the database and not from prepare.
            msg.prepare();
            msg.setId(id);
            msg.setFromName(cursor.getString(cursor.getColumnIndex(STRINGS[19])));
            msg.setFromID(cursor.getString(cursor.getColumnIndex(STRINGS[18])));
            msg.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[17]))));
            msg.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[15]))));
            msg.setFromType(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(STRINGS[11]))));
            msg.setHaveRead(cursor.getInt(cursor.getColumnIndex(STRINGS[12])));
            msg.setUnreceiptCnt(cursor.getInt(cursor.getColumnIndex(STRINGS[10])));
            msg.setUnreceiptMtime(cursor.getLong(cursor.getColumnIndex(STRINGS[20])));

            // The at-list column holds a JSON array of longs, the format that toValues writes with
            // JsonUtil.
            List<Long> atList = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(STRINGS[14])),
                    new TypeHolder<List<Long>>() {
                    });
            msg.setAtList(atList);

            String from_appKey = cursor.getString(cursor.getColumnIndex(STRINGS[21]));
            // When no sender app key is stored, the current app key is used. If the STRINGS[32]
            // flag is on, that key is also written back asynchronously once the existence check
            // passes.
            if (TextUtils.isEmpty(from_appKey)) {
                msg.setFromAppKey(AppKeyProvider.getAppKey());
                final int msgId = msg.getId();
                boolean needUpdate = FeatureFlags.isEnabled(STRINGS[32]);
                if (!needUpdate) {
                    Task.fromResult(false);
                } else {
                    final ContentValues values = new ContentValues();
                    values.put(STRINGS[21], AppKeyProvider.getAppKey());
                    tableExistsAsync(targetID_appKey).thenTask(new UpdateIfExists(targetID_appKey, values, msgId));
                }
            } else {
                msg.setFromAppKey(from_appKey);
            }

            // When the stored type was unknown but buildMessage resolved a concrete one, both the
            // type and the new content JSON are written back so later reads take the direct path.
            // Neither write is awaited.
            if (contentType == ContentType.unknown && msg.getContentType() != ContentType.unknown) {
                int msgId = msg.getId();
                ContentType type = msg.getContentType();
                ContentValues values = new ContentValues();
                values.put(STRINGS[16], type.toString());
                updateRecordAsync(targetID_appKey, msgId, values);
                updateContentAsync(targetID_appKey, msg.getId(), msg.getContent());
            }
        }
        return msg;
    }

    /**
     * Chains the existence check and the update: the update is only started from inside the
     * callback, after the check returns true; otherwise it logs and resolves to false.
     */
    private static Task<Boolean> updateRecordAsync(final String targetID_appKey, final int id, final ContentValues values) {
        return tableExistsAsync(targetID_appKey)
                .thenTask(new Callback() {
                    @Override
                    public Object apply(Task task) {
                        if ((Boolean) task.getResult()) {
                            return DbHelper.updateAsync(targetID_appKey, values, SqlUtil.whereEquals(new String[]{UPDATE_STRINGS[2]}), new String[]{String.valueOf(id)});
                        }
                        Logger.warn(UPDATE_STRINGS[1], UPDATE_STRINGS[0]);
                        return Task.fromResult(false);
                    }
                });
    }

    /**
     * Stores a batch in one DbHelper.runAsync job, but only when appId matches the current id from
     * AppKeyProvider; a mismatch logs an error and resolves to false.
     */
    public static Task<Boolean> updateServerIds(final long appId, final Collection<ChatMessage> msgs, final String targetID_appKey) {

        return DbHelper.runAsync(new DbHelper.TaskCallable() {
            @Override
            public Object call(DbSession session) throws JMessageException {
                Boolean result = false;
                if (tableExists(targetID_appKey)) {
                    if (appId != AppKeyProvider.getCurrentId()) {
                        Logger.error(SAVE_STRINGS[1], SAVE_STRINGS[0]);
                    } else {
                        for (ChatMessage msg : msgs) {
                            ContentValues values = toValues(msg);
                            // Each message reuses the row that already holds its server id, so
                            // messages stored earlier are not inserted again.
                            int localId = findLocalId(msg.getServerMessageId().longValue(), targetID_appKey); //本地数据库
                            long id = localId;
                            if (localId == 0) {
                                id = DbHelper.insert(targetID_appKey, values, 4);
                                // A non-positive insert id throws, which stops the loop; messages
                                // handled before the failure keep the ids already set on them.
                                if (id <= 0L) {
                                    throw new JMessageException(SAVE_STRINGS[3]);
                                }
                            }
                            msg.setId((int) id);
                        }
                        result = true;
                    }
                } else {
                    Logger.warn(SAVE_STRINGS[1], SAVE_STRINGS[2]);
                }
                return result;
            }
        });
    }

    /**
     * Builds the complete column set for a row; the local id is not included, so it comes only
     * from the insert result or findLocalId.
     */
    private static ContentValues toValues(ChatMessage msg) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[19], msg.getFromName());
        values.put(STRINGS[18], msg.getFromID());
        values.put(STRINGS[17], msg.getDirect().toString());
        values.put(STRINGS[14], JsonUtil.toJson(msg.getAtList()));
        // Custom content is cast to CustomContent so that its own toJson is used; every other type
        // uses MessageContent.toJson.
        if (ContentType.custom == msg.getContentType()) {
            values.put(STRINGS[2], ((CustomContent) msg.getContent()).toJson());
        } else {
            values.put(STRINGS[2], msg.getContent().toJson());
        }
        values.put(STRINGS[16], msg.getContentType().toString());
        values.put(STRINGS[15], msg.getStatus().toString());
        values.put(STRINGS[8], msg.getCreateTime());
        values.put(STRINGS[21], msg.getFromAppKey());
        values.put(STRINGS[1], msg.getServerMessageId());
        // The raw payload is stored as well, so fromCursor can rebuild messages whose type it
        // cannot parse.
        values.put(STRINGS[13], msg.payload);
        values.put(STRINGS[11], Integer.valueOf(msg.getFromType().intValue()));
        // The read flag is stored as 1 or 0, and fromCursor reads it back with getInt.
        values.put(STRINGS[12], msg.haveRead() ? 1 : 0);
        values.put(STRINGS[10], msg.getUnreceiptCnt());
        values.put(STRINGS[20], msg.getUnreceiptMtime());
        return values;
    }

    /**
     * Synchronous content write that also updates the type column from the new content, so that
     * fromCursor parses the JSON with the matching ContentType.
     */
    public static boolean updateContent(String targetID_appKey, int id, MessageContent content) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[2], content.toJson());
        values.put(STRINGS[16], String.valueOf(content.getContentType()));

        return updateById(targetID_appKey, id, values);
    }
}
