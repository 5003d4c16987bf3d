/*
 * Keeps a per-group member cache in local database tables, one table per group, whose name
 * tableName builds from the group id. Each public method first checks with tableExists that the
 * group's table is there, then reads or writes it through DbHelper. The private readers turn a
 * cursor into a GroupMember, a map, a uid set or a single uid, and close the cursor themselves.
 * Most reads are gated by a FeatureFlags check and return null or 0 when it is off. saveMembers
 * and transferOwner run their writes inside DbHelper.runInTransaction, and the static strings
 * array supplies the column names, query fragments and log texts.
 */
package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.common.log.Logger;
import app.conversation.model.GroupMember;
import app.conversation.schema.TableNames;
import app.conversation.util.FeatureFlags;
import app.conversation.util.SqlUtil;
import app.data.db.DbSession;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GroupMemberCache {
    /**
     * Maps the five stored member fields to their columns; readMember reads back exactly these
     * keys, so a column added here must be read there too. keepSilence goes in as a boolean, but
     * readMember reads it as an int and treats only 1 as true.
     */
    public static ContentValues toContentValues(GroupMember member) {
        ContentValues cv = new ContentValues();
        cv.put(strings[6], member.getUid());
        cv.put(strings[9], member.getFlag());
        cv.put(strings[10], member.isKeepSilence());
        cv.put(strings[7], member.getNickName());
        cv.put(strings[11], member.getCTime());
        return cv;
    }

    /**
     * The map is keyed by uid in cursor order; a repeated uid overwrites the earlier member but
     * keeps its first position. A null or empty cursor gives an empty map, never null, and the
     * cursor is always closed.
     */
    private static Map<Long, GroupMember> readMemberMap(long groupId, Cursor cursor) {
        Map<Long, GroupMember> map = new LinkedHashMap();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    GroupMember mi = readMember(groupId, cursor);
                    map.put(mi.getUid(), mi);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Column indexes are looked up by name for each row. The group id is not read from the row but
     * set from the argument, and the ctime column goes into the constructor rather than a setter.
     */
    private static GroupMember readMember(long groupId, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        long uid = cursor.getLong(cursor.getColumnIndex(strings[6]));
        long nickMTime = cursor.getLong(cursor.getColumnIndex(strings[11]));
        GroupMember du = new GroupMember(uid, nickMTime);
        int flag = cursor.getInt(cursor.getColumnIndex(strings[9]));
        boolean keepSilence = cursor.getInt(cursor.getColumnIndex(strings[10])) == 1;
        String nickname = cursor.getString(cursor.getColumnIndex(strings[7]));
        du.setFlag(flag);
        du.setKeepSilence(keepSilence);
        du.setNickname(nickname);
        du.setGroupID(groupId);
        return du;
    }

    /**
     * Reads only the first row; returns null when the cursor is null or empty, and closes it in
     * every case.
     */
    private static GroupMember readFirstMember(long groupId, Cursor cursor) {
        GroupMember member = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    member = readMember(groupId, cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return member;
    }

    /**
     * The LinkedHashSet drops repeated uids and keeps them in first-seen order; a null cursor
     * gives an empty set.
     */
    private static Set<Long> readUidSet(Cursor cursor) {
        Set<Long> uids = new LinkedHashSet();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        uids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[6]))));
                    }
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }
        return uids;
    }

    /**
     * Returns 0 when there is no row, so callers cannot tell a stored uid of 0 from no match.
     */
    private static long readFirstUid(Cursor cursor) {
        long uid = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    uid = cursor.getLong(cursor.getColumnIndex(strings[6]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return uid;
    }

    // 查询该成员行是否存在
    private static boolean memberExists(long uid, String tableName) {
        // Queries one column, strings[29], for rows whose uid column matches; any row counts as
        // present. A null cursor counts as absent, which makes saveMembers try an insert.
        boolean exists = true;
        Cursor cursor = DbHelper.query(tableName, new String[]{strings[29]},
                SqlUtil.whereEquals(new String[]{strings[6]}), new String[]{String.valueOf(uid)}, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            exists = false;
        }
        return exists;
    }

    /**
     * Deletes every row but keeps the table; with no table it logs at debug level and returns
     * false.
     */
    public static boolean deleteGroupMembers(long groupId) {
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            return DbHelper.delete(tableName, null, null);
        }
        Logger.d(strings[2], strings[12]);
        return false;
    }

    /**
     * The IN clause is built from the uids by SqlUtil.whereIn, so no bind arguments are passed.
     */
    public static boolean deleteMembers(long groupId, Collection<Long> uids) {
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            return DbHelper.delete(tableName, SqlUtil.whereIn(strings[6], uids), null);
        }
        Logger.d(strings[2], strings[30]);
        return false;
    }

    /**
     * Runs one statement made of strings[22] followed by the table name. It reports no result, and
     * a missing table is ignored without a log.
     */
    public static void clearMembers(long groupId) {
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            DbHelper.execSQL(new StringBuilder(strings[22]).append(tableName).toString());
        }
    }

    public static boolean setNickname(long groupId, long uid, String displayName) {
        String tableName = tableName(groupId);
        // Only the nickname column changes, and the uid is passed as a bind argument rather than
        // put into the SQL.
        if (tableExists(tableName)) {// 修改该群好友的昵称
            ContentValues cv = new ContentValues();
            cv.put(strings[7], displayName);
            return DbHelper.update(tableName, cv, SqlUtil.whereEquals(new String[]{strings[6]}), new String[]{String.valueOf(uid)});
        }
        Logger.warn(strings[2], strings[8]);
        return false;
    }

    public static GroupMember getMember(long groupId, long uid) {
        // Returns null for a disabled flag, a missing table or no matching row alike.
        if (!FeatureFlags.isEnabled(strings[18])) {
            return null;
        }
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {//该群表是否存在
            StringBuilder stringBuffer = new StringBuilder(strings[19]);
            stringBuffer.append(tableName);
            stringBuffer.append(strings[16]);
            // The raw query takes a single bind argument, the uid.
            return readFirstMember(groupId, DbHelper.rawQuery(stringBuffer.toString(), new String[]{String.valueOf(uid)}));
        }
        Logger.warn(strings[2], strings[17]);
        return null;
    }

    public static Map<Long, GroupMember> getAllMembers(long groupId) {
        // Returns null when the flag is off or the table is missing, but an empty map when the
        // table exists with no rows, so callers can tell "no cache" from "no members".
        if (!FeatureFlags.isEnabled(strings[3])) {
            return null;
        }
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            return readMemberMap(groupId, DbHelper.query(tableName, null, null, null, null, null));
        }
        Logger.warn(strings[2], strings[4]);
        return null;
    }

    public static Set<Long> getAllUids(long groupId) {
        // Same null-versus-empty rule as getAllMembers; the raw query has no bind arguments.
        if (!FeatureFlags.isEnabled(strings[23])) {
            return null;
        }
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder sql = new StringBuilder(strings[24]).append(tableName);
            return readUidSet(DbHelper.rawQuery(sql.toString(), null));
        }
        Logger.warn(strings[2], strings[25]);
        return null;
    }

    public static long getOwnerUid(long groupId) {
        // Returns 0 for a disabled flag, a missing table or no owner row.
        if (!FeatureFlags.isEnabled(strings[28])) {
            return 0;
        }
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuffer = new StringBuilder(strings[24]);
            stringBuffer.append(tableName).append(strings[26]);
            // The one bind argument is the numeric group_owner value of GroupMemberInfo.Type,
            // matched against the member rows.
            return readFirstUid(DbHelper.rawQuery(stringBuffer.toString(), new String[]{String.valueOf(GroupMemberInfo.Type.group_owner.getValue())}));
        }
        Logger.warn(strings[2], strings[27]);
        return 0;
    }

    /**
     * Promotes the new owner and demotes the old one inside one DbHelper transaction; a null
     * transaction result is reported as false.
     */
    public static boolean transferOwner(final long groupId, final long oldOwnerUid, final long newOwnerUid) {
        DbHelper.Transaction tran = new DbHelper.Transaction() {
            // Its own string table, separate from the outer class's array and built by the same
            // loop with a different key.
            private static final String[] strings;

            static {
                String[] encoded = {"", "", "", ""};
                int[] key = {49, 53, 61, 63, 76};
                String[] strs = new String[4];
                for (int i = 0; i < encoded.length; i++) {
                    char[] charArray = encoded[i].toCharArray();
                    int length = charArray.length;
                    int pos = 0;
                    do {//异或加密
                        // Each character is XORed with key[pos % 5]; for example, position 7 uses
                        // key[2], which is 61.
                        charArray[pos] = (char) (charArray[pos] ^ key[pos % 5]);
                        pos++;
                    } while (pos < length);
                    strs[i] = new String(charArray).intern();//生成字符串常量
                }
                strings = strs;
            }

            @Override
            public final Object execute(DbSession db) {
                String tableName = GroupMemberCache.tableName(groupId);
                if (GroupMemberCache.tableExists(tableName)) {
                    ContentValues row = new ContentValues();
                    // The new owner's row gets the group_owner value in column strings[1],
                    // selected by the where clause strings[3].
                    row.put(strings[1], Integer.valueOf(GroupMemberInfo.Type.group_owner.getValue()));
                    boolean updated = DbHelper.update(tableName, row, strings[3], new String[]{String.valueOf(newOwnerUid)});
                    // If promotion fails, the old owner is left untouched and false is returned.
                    // With oldOwnerUid 0 or less, only one update runs; for example, oldOwnerUid 0
                    // with a successful update returns true.
                    if (!updated || oldOwnerUid <= 0) {
                        return Boolean.valueOf(updated);
                    }
                    // The row is cleared so the second update writes only the type column, now set
                    // to group_member.
                    row.clear();
                    row.put(strings[1], Integer.valueOf(GroupMemberInfo.Type.group_member.getValue()));
                    return Boolean.valueOf(DbHelper.update(tableName, row, strings[3], new String[]{String.valueOf(oldOwnerUid)}));
                }
                ((Logger) null).d(strings[2], strings[0]);
                return Boolean.valueOf(false);
            }
        };
        Boolean result = (Boolean) DbHelper.runInTransaction(tran);
        if (result == null) {
            return false;
        }
        return result.booleanValue();
    }

    //保存群成员表(insert or update)
    public static boolean saveMembers(final long groupId, final Collection<GroupMember> members) {
        // Inserts or updates each member in one transaction; a null result, which includes a null
        // collection, becomes false.
        Boolean result = (Boolean) DbHelper.runInTransaction(new DbHelper.Transaction() {
            private static final String[] strings;

            static {
                String[] encoded = {"", ""};
                int[] key = {12, 114, 125, 117, 126};
                String[] strs = new String[2];
                for (int i = 0; i < encoded.length; i++) {
                    char[] charArray = encoded[i].toCharArray();
                    int length = charArray.length;
                    int pos = 0;
                    do {//异或加密
                        charArray[pos] = (char) (charArray[pos] ^ key[pos % 5]);
                        pos++;
                    } while (pos < length);
                    strs[i] = new String(charArray).intern();//生成字符串常量
                }
                strings = strs;
            }

            private Boolean saveAll() throws JMessageException {
                if (members == null) {
                    return null;
                }
                String tableName = tableName(groupId);
                // The table is created only when it is missing and there is something to save. An
                // empty collection with no table returns true and creates nothing.
                if (!tableExists(tableName) && !members.isEmpty()) {
                    DbHelper.execSQL(TableNames.createTableSql(tableName));
                }
                // Each member is checked with memberExists and then inserted or updated. The first
                // failure throws, so later members in the collection are not written.
                for (GroupMember u : members) {
                    ContentValues cv = toContentValues(u);
                    if (!memberExists(u.getUid(), tableName)) { //不存在行数据
                        // The insert counts as failed when DbHelper.insert returns 0 or less.
                        if (DbHelper.insert(tableName, cv, 4) <= 0) {//insert
                            throw new JMessageException(strings[0]);
                        }
                    } else if (!DbHelper.update(tableName, cv,
                            SqlUtil.whereEquals(new String[]{strings[1]}),
                            new String[]{String.valueOf(u.getUid())})) {
                        throw new JMessageException(strings[0]);
                    }
                }
                return Boolean.valueOf(true);
            }

            @Override
            public Object execute(DbSession session) throws JMessageException {
                return saveAll();
            }
        });
        if (result == null) {
            return false;
        }
        return result.booleanValue();
    }

    public static boolean updateMembers(long groupId, final Collection<Long> uids, ContentValues modification) {
        // A null or empty uid collection is logged as an error and rejected before the flag is
        // checked.
        if (uids == null || uids.isEmpty()) {
            Logger.e(strings[2], strings[15]);
            return false;
        } else if (!FeatureFlags.isEnabled(strings[14])) {
            return false;
        } else {
            String tableName = tableName(groupId);
            if (tableExists(tableName)) {
                // The caller's ContentValues are applied unchanged to every row whose uid is in
                // the collection.
                return DbHelper.update(tableName, modification, SqlUtil.whereIn(strings[6], uids), null);
            }
            Logger.warn(strings[2], strings[13]);
            return false;
        }
    }

    /**
     * An empty name gives false without a query. Otherwise the table counts as existing when the
     * query strings[5] plus the name returns at least one row, and a null cursor counts as
     * missing. The public methods call this before touching a group table, so each of them costs
     * one extra query.
     */
    private static boolean tableExists(String tableName) {
        boolean z = false;
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = DbHelper.rawQuery(new StringBuilder(strings[5]).append(tableName).append("").toString(), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                z = true;
            }
            cursor.close();
        }
        return z;
    }

    /**
     * Reads column strings[1] from the first row of query strings[0] plus the table name, and
     * returns true when the value is above 0. A missing table or no row gives false.
     */
    public static boolean isFlagged(long groupId) {
        boolean z = false;
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuffer = new StringBuilder(strings[0]);
            stringBuffer.append(tableName);
            Cursor qResult = DbHelper.rawQuery(stringBuffer.toString(), null);
            if (qResult != null && qResult.getCount() > 0) {
                try {
                    if (qResult.moveToNext()) {
                        boolean z2;
                        if (qResult.getInt(qResult.getColumnIndex(strings[1])) > 0) {
                            z2 = true;
                        } else {
                            z2 = false;
                        }
                        return z2;
                    }
                } finally {
                    qResult.close();
                }
            } else if (qResult != null) {
                qResult.close();
            }
        }
        return z;
    }

    /**
     * Uses the same query with strings[21] appended and is true only when the value is exactly 0.
     * Like isFlagged it returns false when there is no table or row, so the two are not negations
     * of each other.
     */
    public static boolean isUnflagged(long groupId) {
        boolean z = false;
        String tableName = tableName(groupId);
        if (tableExists(tableName)) {
            StringBuilder stringBuffer = new StringBuilder(strings[0]);
            stringBuffer.append(tableName).append(strings[21]);
            Cursor qResult = DbHelper.rawQuery(stringBuffer.toString(), null);
            if (qResult != null && qResult.getCount() > 0) {
                try {
                    if (qResult.moveToNext()) {
                        boolean z2;
                        if (qResult.getInt(qResult.getColumnIndex(strings[1])) == 0) {
                            z2 = true;
                        } else {
                            z2 = false;
                        }
                        return z2;
                    }
                } finally {
                    qResult.close();
                }
            } else if (qResult != null) {
                qResult.close();
            }
        }
        return z;
    }

    /**
     * Prefix strings[20] followed by the id, so each group id maps to its own table; for example,
     * group 42 gives the prefix followed by "42".
     */
    public static String tableName(long groupId) {
        return new StringBuilder(strings[20]).append(groupId).toString();
    }

    /**
     * Holds 31 entries that the methods above use by fixed index, filled once when the class is
     * initialised.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        int[] key = {24, 55, 23, 17, 20};
        String[] strs = new String[31];
        for (int i = 0; i < encoded.length; i++) {
            char[] charArray = encoded[i].toCharArray();
            int length = charArray.length;
            int pos = 0;
            do {//异或加密
                // Each character is XORed with key[pos % 5]; for example, position 6 uses key[1],
                // which is 55. intern then gives shared instances of the results.
                charArray[pos] = (char) (charArray[pos] ^ key[pos % 5]);
                pos++;
            } while (pos < length);
            strs[i] = new String(charArray).intern();//生成字符串常量
        }
        strings = strs;
    }

}
