/*
 * Reads and writes user rows in one database table through DbHelper, converting between cursor
 * rows, ContentValues and UserInfo2 objects. Table, column, selection and log text all come from
 * the static strings array, which the class initializer fills before any method runs, so each call
 * ties itself to a column by array index. Most public calls first check a FeatureFlags switch and
 * return a neutral result such as 0, null or false when it is off. Read helpers take ownership of
 * the cursor and close it on every path. Most successful writes, whether synchronous or chained as
 * Task continuations, end in applyCacheUpdates, which pushes the title, avatar, profile values and
 * user id into the conversation and id caches.
 */
package app.im.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.im.common.log.Logger;
import app.im.common.task.Callback;
import app.im.common.task.Task;
import app.im.config.appkey.AppKeyProvider;
import app.chat.cache.ConversationCache;
import app.im.conversation.cache.UserInfoCache;
import app.im.conversation.model.UserInfo2;
import app.im.conversation.util.FeatureFlags;
import app.im.conversation.util.SqlUtil;
import app.im.conversation.util.UserIdCache;
import app.im.data.db.DbSession;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserDao {
    /**
     * Lookup table shared by the whole class and indexed by position; the index alone selects the
     * column or text a call uses, so reordering entries silently changes what every method reads
     * or writes.
     */
    static final String[] strings;

    static {
        // Entries are decoded in place and only then published to strings, so no method ever sees
        // an undecoded entry.
        String[] table = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        for (int n = 0; n < table.length; n++)
            table[n] = decode(table[n], 117, 87, 36, 86, 88);
        strings = table;
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded, int k0, int k1, int k2, int k3, int k4) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key cycles by character position; for example, character 7 has pos 7 % 5 = 2 and
            // is XORed with k2, and character 10 wraps back to k0.
            int pos = i % 5;
            chars[i] = (char) (chars[i] ^ (pos == 0 ? k0 : pos == 1 ? k1 : pos == 2 ? k2 : pos == 3 ? k3 : k4));
        }
        // Interning returns the canonical instance, so equal decoded entries share one String
        // object.
        return new String(chars).intern();
    }

    /**
     * Returns the named int column of the first row, or 0 when the cursor is null or empty; the
     * cursor is closed on every path, so callers must not touch it afterwards.
     */
    private static int readInt(Cursor cursor, String colName) {
        int value = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
        } else
            try {
                if (cursor.moveToNext())
                    value = cursor.getInt(cursor.getColumnIndex(colName));
            } finally {
                cursor.close();
            }
        return value;
    }

    private static int queryInt(String selection, String[] values, String colName) {
        // The where clause is the caller's selection followed by strings[1]; getBlacklist, for
        // example, passes strings[2] and binds a single user id as the argument.
        return readInt(DbHelper.query(strings[0], new String[] { colName
        }, (new StringBuilder()).append(selection).append(strings[1]).toString(), values, null, null), colName);
    }

    /**
     * Uses the passed database handle directly instead of DbHelper, and returns 0 when the flag is
     * off, the cursor is null or empty, or no row can be read; only the first matching row counts.
     */
    public static long queryUserId(SQLiteDatabase database, String userName) {
        long userId = 0L;
        if(!FeatureFlags.isEnabled(strings[4]))
            return userId;
        Cursor cursor = database.query(strings[0], new String[] {
            strings[2]
        }, SqlUtil.buildSelection(new String[] {
            strings[3]
        }), new String[] {
            userName
        }, null, null, null);
        // The early return still closes a non-null empty cursor, so no path leaks it.
        if(cursor == null || cursor.getCount() <= 0) {
            if(cursor != null)
                cursor.close();
            return userId;
        }
        try {
            if(cursor.moveToNext())
                userId = cursor.getLong(cursor.getColumnIndex(strings[2]));
        }
        finally {
            cursor.close();
        }
        return userId;
    }

    /**
     * Same lookup as queryUserId but through DbHelper and matched on both user name and app key,
     * with the arguments bound in column order; readUserId closes the cursor and gives 0 when
     * nothing matches.
     */
    public static long getUserIdByAppKey(String userName, String appKey) {
        return !FeatureFlags.isEnabled(strings[35]) ? 0L : readUserId(DbHelper.query(strings[0], new String[] {
            strings[2]
        }, SqlUtil.buildSelection(new String[] {
            strings[3], strings[22]
        }), new String[] {
            userName, appKey
        }, null, null));
    }

    /**
     * The profile columns are always written; each flag adds its group only when true, so an
     * update built with false leaves the stored blacklist, no-disturb or friend columns untouched,
     * while inserts pass true for all three so new rows get every column.
     */
    static ContentValues toContentValues(UserInfo2 user, boolean withBlacklist, boolean withNoDisturb, boolean withFriendInfo) {
        ContentValues values = new ContentValues();
        values.put(strings[2], Long.valueOf(user.getUserID()));
        values.put(strings[3], user.getUserName());
        values.put(strings[21], user.getNickname());
        values.put(strings[10], user.getSignature());
        values.put(strings[16], user.getGenderCode());
        values.put(strings[17], user.getProfileInfo());
        values.put(strings[13], user.getRegion());
        values.put(strings[24], user.getAvatar());
        values.put(strings[22], user.getAppKey());
        values.put(strings[20], Integer.valueOf(user.getStar()));
        values.put(strings[15], user.getAddress());
        values.put(strings[19], Integer.valueOf(user.getmTime()));
        values.put(strings[14], user.getExtraInfo());
        if(withBlacklist)
            values.put(strings[12], Integer.valueOf(user.getBlacklist()));
        if(withNoDisturb)
            values.put(strings[27], Integer.valueOf(user.getNoDisturb()));
        if(withFriendInfo)
        {
            // Friendship is stored as 1 or 0; cursorToUser reads back only an exact 1 as true.
            values.put(strings[11], Integer.valueOf(user.isFriend() ? 1 : 0));
            values.put(strings[23], user.getNotename());
            values.put(strings[25], user.getNoteText());
        }
        return values;
    }

    /**
     * Updates the row whose id matches; with the flag off the database is not touched and a
     * completed false task is returned.
     */
    public static Task<Boolean> updateUserById(final ContentValues values, final long id) {
        if(!FeatureFlags.isEnabled(strings[28]))
            return Task.forResult(Boolean.valueOf(false));
        return DbHelper.updateAsync(strings[0], values, SqlUtil.buildSelection(new String[] {
            strings[2]
        }), new String[] {
            String.valueOf(id)
        }).continueWith(new Callback() {

            @Override
            public final Object then(Task task)
            {
                boolean updated = (Boolean)task.getResult();
                // Cache side effects run only after a write that reported success, and the same
                // result is passed on to the caller.
                if(updated)
                    applyCacheUpdatesForId(id, values);
                return updated;
            }
        });
    }

    /**
     * A null user is logged and yields false without any query. Gender is resolved before anything
     * else, and the chain always ends in ConditionalLoad built for this user; with the flag off it
     * starts from a completed false result instead of a query.
     */
    public static Task<Boolean> saveUser(UserInfo2 user) {
        if(user == null)
        {
            Logger.error(strings[5], strings[41]);
            return Task.forResult(Boolean.valueOf(false));
        }
        resolveGender(user);
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        Task task = null;
        if(FeatureFlags.isEnabled(strings[39]))
        {
            // The query text is strings[38] followed by a selection on name and app key, with the
            // arguments bound in that same order.
            StringBuilder sql = new StringBuilder(strings[38]);
            String columns[] = new String[2];
            columns[0] = strings[3];
            columns[1] = strings[22];
            task = DbHelper.rawQueryAsync(sql.append(SqlUtil.buildSelection(columns)).toString(), new String[] {
                userName, appKey
            }).continueWith(new CursorMapper());
        } else
        {
            task = Task.forResult(Boolean.valueOf(false));
        }
        return task.continueWithTask(new ConditionalLoad(user));
    }

    /**
     * Null or empty ids return false before any clause is built. The IN clause carries the ids
     * itself, so no selection arguments are passed.
     */
    public static Task<Boolean> updateByIds(final Collection<Long> ids, final ContentValues values) {
        if(!FeatureFlags.isEnabled(strings[28]) || ids == null || ids.isEmpty())
            return Task.forResult(Boolean.valueOf(false));
        String selection = SqlUtil.buildInClause(strings[2], ids);
        return DbHelper.updateAsync(strings[0], values, selection, null).continueWith(new Callback() {

            @Override
            public final Object then(Task task)
            {
                if((Boolean)task.getResult())
                {
                    // Each id gets its own cache pass, so a duplicated id is applied twice; for
                    // ids {3, 5} this makes two applyCacheUpdatesForId calls.
                    for(Long id : ids)
                        applyCacheUpdatesForId(id, values);
                }
                return (Boolean)task.getResult();
            }
        });
    }

    /**
     * All users are saved inside one DbHelper.runAsync callable, each through the synchronous
     * saveOrUpdateUser with the same flags; a null entry is logged and skipped there, and the task
     * result is null.
     */
    public static Task<Void> saveUsersBatch(final List<UserInfo2> users, final boolean updateCache, final boolean withBlacklist, final boolean withNoDisturb, final boolean withFriendInfo) {
        return DbHelper.runAsync(new DbHelper.TaskCallable() {
            // These log texts use a different five-value key from the static table.
            private final String[] logStrings = {
                decode("", 43, 81, 38, 99, 83),
                decode("", 43, 81, 38, 99, 83),
                decode("", 43, 81, 38, 99, 83)
            };

            @Override
            public final Object call(DbSession session)
            {
                // The two debug lines bracket the loop, marking where the batch starts and ends.
                Logger.debug(logStrings[1], logStrings[0]);
                for(UserInfo2 user : users)
                    saveOrUpdateUser(user, updateCache, withBlacklist, withNoDisturb, withFriendInfo);
                Logger.debug(logStrings[1], logStrings[2]);
                return null;
            }
        });
    }

    /**
     * With the flag off no query runs and the null cursor becomes a null result; when several rows
     * share the id, cursorToLastUser keeps the last one.
     */
    public static UserInfo2 getUserById(long userId) {
        String selection = SqlUtil.buildSelection(new String[] {
            strings[2]
        });
        String args[] = new String[1];
        args[0] = String.valueOf(userId);
        Cursor cursor = FeatureFlags.isEnabled(strings[39]) ? DbHelper.query(strings[0], null, selection, args, null, null) : null;
        return cursorToLastUser(cursor);
    }

    /**
     * Returns null when the flag is off but an empty list when it is on and no row matches, so
     * callers must handle both; strings[37] is the selection, with no arguments.
     */
    public static List<UserInfo> getAllUsers() {
        List<UserInfo> list = null;
        if (FeatureFlags.isEnabled(strings[36]))
            list = readUserList(DbHelper.query(strings[0], null, strings[37], null, null, null));
        return list;
    }

    /**
     * The user comes from UserInfoCache rather than the database; when that cache has no entry for
     * the id, applyCacheUpdates returns at once and no cache is updated, even though the row
     * changed.
     */
    static void applyCacheUpdatesForId(long id, ContentValues values) {
        applyCacheUpdates(UserInfoCache.getInstance().getUser(id), values);
    }

    /**
     * Puts each row's user into the map keyed by its id, replacing whatever value the caller had
     * stored under that key; the cursor is closed on every path.
     */
    private static void fillUsers(Cursor cursor, Map<Long, UserInfo2> users) {
        if(cursor != null && cursor.getCount() > 0)
            try
            {
                UserInfo2 user;
                while(cursor.moveToNext()) {
                    user = cursorToUser(cursor);
                    users.put(Long.valueOf(user.getUserID()), user);
                }
            }
            finally
            {
                cursor.close();
            }
        else
        if(cursor != null)
            cursor.close();
        users.values();
    }

    static void applyCacheUpdatesForUser(UserInfo2 user, ContentValues values) {
        applyCacheUpdates(user, values);
    }

    /**
     * The map's own key set is both the id list and the target, so the map is refilled in place.
     * When buildInClause gives an empty clause, nothing is queried and the map is left unchanged.
     */
    public static void loadUsers(Map<Long, UserInfo2> users) {
        if(!FeatureFlags.isEnabled(strings[6]))
            return;
        Set<Long> ids = users.keySet();
        String inClause = SqlUtil.buildInClause(strings[2], ids);
        String sql = null;
        if(TextUtils.isEmpty(inClause))
            Logger.debug(strings[5], strings[8]);
        else
            sql = (new StringBuilder()).append(strings[9]).append(inClause).toString();
        if(sql == null)
            Logger.info(strings[5], strings[7]);
        else
            fillUsers(DbHelper.rawQuery(sql, null), users);
    }

    /**
     * Package-visible wrapper over cursorCountPositive; like it, it closes the cursor it is given.
     */
    static boolean isCountPositive(Cursor cursor) {
        return cursorCountPositive(cursor);
    }

    /**
     * Checks whether a row with this name and app key exists, then updates or inserts it. With the
     * existence flag off, exists stays false and the user is always inserted. Returns true only
     * for a successful update or an insert with a positive row id.
     */
    public static boolean saveOrUpdateUser(UserInfo2 user, boolean updateCache, boolean withBlacklist, boolean withNoDisturb, boolean withFriendInfo) {
        boolean saved = false;
        if(user == null)
        {
            Logger.error(strings[5], strings[40]);
            return false;
        }
        resolveGender(user);
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        boolean exists = false;
        if(FeatureFlags.isEnabled(strings[39]))
        {
            StringBuilder sql = new StringBuilder(strings[38]);
            String columns[] = new String[2];
            columns[0] = strings[3];
            columns[1] = strings[22];
            exists = cursorCountPositive(DbHelper.rawQuery(sql.append(SqlUtil.buildSelection(columns)).toString(), new String[] {
                userName, appKey
            }));
        }
        if(exists)
        {
            if(FeatureFlags.isEnabled(strings[28]) && user != null)
            {
                // The update honours the caller's column flags and touches the cache only when
                // updateCache is set.
                ContentValues values = toContentValues(user, withBlacklist, withNoDisturb, withFriendInfo);
                String table = strings[0];
                String columns[] = new String[2];
                columns[0] = strings[3];
                columns[1] = strings[22];
                String args[] = new String[2];
                args[0] = user.getUserName();
                args[1] = user.getAppKey();
                saved = DbHelper.update(table, values, SqlUtil.buildSelection(columns), args);
                if(saved && updateCache)
                    applyCacheUpdates(user, values);
            }
        } else
        {
            // An insert writes every column group and applies cache updates on success whatever
            // updateCache says.
            ContentValues values = toContentValues(user, true, true, true);
            long rowId = DbHelper.insert(strings[0], values, 4);
            // A row id of 0 or less counts as failure; saved is still false then, so false is
            // returned.
            if(rowId > 0L)
                applyCacheUpdates(user, values);
            if(rowId > 0L)
                return true;
        }
        return saved;
    }

    /**
     * Inserts the row with every column group and hands both the user and the exact values written
     * to InsertCacheCallback.
     */
    static Task insertUserAsync(UserInfo2 user) {
        ContentValues values = toContentValues(user, true, true, true);
        return DbHelper.insertAsync(strings[0], values).continueWithTask(new InsertCacheCallback(user, values));
    }

    /**
     * Matches the row by name and app key; when the flag is off or the user is null, a completed
     * false task is returned and nothing is written. UpdateCacheCallback receives updateCache
     * along with the values written.
     */
    static Task updateUserAsync(UserInfo2 user, boolean updateCache, boolean withBlacklist, boolean withNoDisturb, boolean withFriendInfo) {
        if(FeatureFlags.isEnabled(strings[28]) && user != null)
        {
            ContentValues values = toContentValues(user, withBlacklist, withNoDisturb, withFriendInfo);
            return DbHelper.updateAsync(strings[0], values, SqlUtil.buildSelection(new String[] {
                strings[3], strings[22]
            }), new String[] {
                user.getUserName(), user.getAppKey()
            }).continueWith(new UpdateCacheCallback(updateCache, user, values));
        }
        return Task.forResult(Boolean.valueOf(false));
    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first. Every
     * column is looked up by name, so the query must select them all; the callers shown pass a
     * null projection, which selects every column.
     */
    private static UserInfo2 cursorToUser(Cursor cursor)
    {
        if(cursor == null)
            return null;
        UserInfo2 user = new UserInfo2();
        user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[2])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[3])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[21])));
        user.setNotename(cursor.getString(cursor.getColumnIndex(strings[23])));
        user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[25])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[10])));
        user.setProfileInfo(cursor.getString(cursor.getColumnIndex(strings[17])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[13])));
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[15])));
        user.setStar(cursor.getInt(cursor.getColumnIndex(strings[20])));
        user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[12])));
        user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[27])));
        String genderCode = cursor.getString(cursor.getColumnIndex(strings[16]));
        boolean isFriend;
        if(cursor.getInt(cursor.getColumnIndex(strings[11])) == 1)
            isFriend = true;
        else
            isFriend = false;
        user.setFriend(isFriend);
        user.setExtraInfo(cursor.getString(cursor.getColumnIndex(strings[14])));
        // The gender code is set before resolveGender, which derives the gender from it.
        user.setGenderCode(genderCode);
        resolveGender(user);
        user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[24])));
        user.setmTime(cursor.getInt(cursor.getColumnIndex(strings[19])));
        String appKey = cursor.getString(cursor.getColumnIndex(strings[22]));
        // A null or empty stored key both count as missing.
        if(TextUtils.isEmpty(appKey))
        {
            // rows stored without an app key get the current one, also written back to the table
            user.setAppKey(AppKeyProvider.getAppKey());
            String userName = user.getUserName();
            // The write-back matches on user name only, so every row with that name gets the
            // current key; it runs asynchronously and the user is returned without waiting for it.
            if(FeatureFlags.isEnabled(strings[18]))
            {
                // Without a user name no row can be matched, so only a warning is logged.
                if(userName != null)
                {
                    ContentValues values = new ContentValues();
                    values.put(strings[22], AppKeyProvider.getAppKey());
                    String table = strings[0];
                    String columns[] = new String[1];
                    columns[0] = strings[3];
                    String args[] = new String[1];
                    args[0] = userName;
                    DbHelper.updateAsync(table, values, SqlUtil.buildSelection(columns), args);
                } else
                {
                    Logger.warn(strings[5], strings[26]);
                    Task.forResult(Boolean.valueOf(false));
                }
            } else
            {
                Task.forResult(Boolean.valueOf(false));
            }
        } else
        {
            user.setAppKey(appKey);
        }
        return user;
    }

    /**
     * Returns "" when the cursor is null or empty, but the column's raw value, which may be null,
     * when a row exists; TextUtils.isEmpty treats both results the same.
     */
    private static String readString(Cursor cursor, String colName) {
        String value = "";
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return value;
        } else {
            try {
                if (cursor.moveToNext())
                    value = cursor.getString(cursor.getColumnIndex(colName));
            } finally {
                cursor.close();
            }
            return value;
        }
    }

    private static String queryString(String selection, String[] values, String colName) {
        // String counterpart of queryInt: the same single-column query with the same strings[1]
        // suffix, read through readString.
        return readString(DbHelper.query(strings[0], new String[] { colName	}, (new StringBuilder()).append(selection).append(strings[1]).toString(), values, null, null), colName);
    }

    /**
     * Runs after the row was written, so the stored note name and nickname it queries already
     * include this update. Does nothing for a null user.
     */
    private static void applyCacheUpdates(UserInfo2 user, ContentValues values) {
        if(user == null)
            return;
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        long userId = user.getUserID();
        String nickname = values.getAsString(strings[21]);
        String notename = values.getAsString(strings[23]);
        // the conversation title is a new note name, else a new nickname when no note name is stored,
        // else the stored nickname when the note name was cleared
        boolean titleChanged = false;
        // getAsString gives null for an absent key; notename is non-null but empty only when the
        // update wrote an empty note name.
        if(TextUtils.isEmpty(notename))
        {
            if(!TextUtils.isEmpty(nickname))
            {
                // Example: values hold nickname "abc" and no note name, and the stored note name
                // is empty, so the title becomes "abc"; had a note name been stored, the title
                // would be left alone.
                if(TextUtils.isEmpty(queryString(strings[2], new String[] {
                    String.valueOf(userId)
                }, strings[23])))
                {
                    Logger.debug(strings[5], strings[34]);
                    notename = nickname;
                    titleChanged = true;
                } else
                {
                    notename = null;
                }
            } else
            if(notename != null)
            {
                // A note name written as "" falls back to the stored nickname; if that is also
                // empty, the title is not changed.
                notename = queryString(strings[2], new String[] {
                    String.valueOf(userId)
                }, strings[21]);
                if(!TextUtils.isEmpty(notename))
                {
                    Logger.debug(strings[5], strings[32]);
                    titleChanged = true;
                } else
                {
                    notename = null;
                }
            } else
            {
                notename = null;
            }
        } else
        {
            Logger.debug(strings[5], strings[33]);
            titleChanged = true;
        }
        if(titleChanged)
        {
            Logger.debug(strings[5], (new StringBuilder()).append(strings[30]).append(notename).toString());
            ConversationCache.getInstance().updateConversationTitle(ConversationType.single, userName, appKey, notename);
        }
        // The avatar path comes from the user object, not from the written values, so it is pushed
        // whenever a file is set.
        if(user.getAvatarFile() != null)
        {
            Logger.debug(strings[5], (new StringBuilder()).append(strings[31]).append(user.getAvatarFile()).toString());
            ConversationCache.getInstance().setConversationExtra(ConversationType.single, userName, appKey, user.getAvatarFile().getAbsolutePath());
        }
        // All written values are forwarded to the conversation cache, not just the title and
        // avatar.
        ConversationCache.getInstance().updateUserInfo(userName, appKey, values);
        // Any write that includes the no-disturb column triggers the global callback, even if its
        // value did not change.
        if(values.containsKey(strings[27]))
            AppGlobals.onNoDisturbChanged();
        // Records the id under this name and app key pair.
        UserIdCache.cacheUserId(userName, appKey, userId);
    }

    /**
     * Returns null when the flag is off, and a two-element array of nulls when no row matches;
     * when a row is found, index 0 holds the user name and index 1 the app key.
     */
    public static String[] getUserNameAndAppKey(long userId) {
        return FeatureFlags.isEnabled(strings[42]) ? readNameAndAppKey(DbHelper.query(strings[0], new String[] {
            strings[3], strings[22]
        }, SqlUtil.buildSelection(new String[] {
            strings[2]
        }), new String[] { String.valueOf(userId) }, null, null)) : null;
    }

    /**
     * Returns 0 when no row exists for the id.
     */
    public static int getBlacklist(long userId) {
        return queryInt(strings[2], new String[] { String.valueOf(userId) }, strings[12]);
    }

    /**
     * Walks every row and keeps only the last user built; gives null for a null or empty cursor
     * and always closes it.
     */
    private static UserInfo2 cursorToLastUser(Cursor cursor) {
        UserInfo2 user = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return user;
        } else {
            try {
                while (cursor.moveToNext())
                    user = cursorToUser(cursor);
            } finally {
                cursor.close();
            }
            return user;
        }
    }

    // maps the stored gender code to unknown, male or female; other codes leave the gender unset
    private static void resolveGender(UserInfo2 user) {
        String genderCode = user.getGenderCode();
        if(genderCode.equals(""))
            user.setGender(UserInfo.Gender.unknown);
        else
        if(genderCode.equals(""))
            user.setGender(UserInfo.Gender.male);
        else
        if(genderCode.equals(""))
            user.setGender(UserInfo.Gender.female);
    }

    /**
     * Returns 0 when no row exists for the id.
     */
    public static int getNoDisturb(long userId) {
        return queryInt(strings[2], new String[] {
            String.valueOf(userId)
        }, strings[27]);
    }

    /**
     * Reads the strings[29] column from each row and keeps the last value; true only if that value
     * is above 0, and a null or empty cursor gives false.
     */
    private static boolean cursorCountPositive(Cursor cursor) {
        int count = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
        } else
            try {
                while (cursor.moveToNext())
                    count = cursor.getInt(cursor.getColumnIndex(strings[29]));
            } finally {
                cursor.close();
            }
        return count > 0;
    }

    /**
     * 1 means friend, as stored by toContentValues; a missing row gives 0.
     */
    public static int getFriendFlag(long userId) {
        return queryInt(strings[2], new String[] {
            String.valueOf(userId)
        }, strings[11]);
    }

    private static String[] readNameAndAppKey(Cursor cursor) {
        String result[] = new String[2];
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
        } else
            try {
                if (cursor.moveToNext()) {
                	result[0] = cursor.getString(cursor.getColumnIndex(strings[3]));
                	result[1] = cursor.getString(cursor.getColumnIndex(strings[22]));
                }
            } finally {
                cursor.close();
            }
        return result;
    }

    /**
     * Gives 0 both for a missing row and for a null or empty cursor, so a stored id of 0 cannot be
     * told apart from no match.
     */
    private static long readUserId(Cursor cursor) {
        long userId = 0L;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return 0 ;
        } else {
            try {
                if (cursor.moveToNext())
                    userId = cursor.getLong(cursor.getColumnIndex(strings[2]));
            } finally {
                cursor.close();
            }
            return userId ;
        }
    }

    /**
     * Gives "" when no row exists, but may give null when the row holds no note name.
     */
    public static String getNotename(long userId) {
        return queryString(strings[2], new String[] { String.valueOf(userId) }, strings[23]);
    }

    /**
     * Same return rules as getNotename, applied to the note text column.
     */
    public static String getNoteText(long userId) {
        return queryString(strings[2], new String[] { String.valueOf(userId) }, strings[25]);
    }

    /**
     * Returns an empty list, never null, when there are no rows; each row goes through
     * cursorToUser, so rows without an app key also trigger its write-back.
     */
    private static List<UserInfo> readUserList(Cursor cursor) {
        List<UserInfo> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
        } else {
            try {
                while (cursor.moveToNext())
                    list.add(cursorToUser(cursor));
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
