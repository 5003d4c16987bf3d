/*
 * Keeps two in-memory maps between user ids and a combined "username, separator, appKey" key, and
 * fills them lazily from UserInfoStore when a lookup misses. The synchronous getters check the
 * maps first, fall back to the store, and cache only non-zero ids or complete username/appKey
 * pairs. The fetch methods build an ordered result in which cached entries are filled and missing
 * ones hold a placeholder, and then either answer the callback directly or send one
 * UserInfoRequest for all the misses. GetUsernamesCallback and GetUserIdsCallback turn the
 * BasicCallback varargs result into typed lists. All state is static and shared, and clearCache
 * empties both maps together.
 */
package app.core.conversation.callbacks;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.conversation.entity.UserEntity;
import app.core.conversation.network.request.UserInfoRequest;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.conversation.AccountManager;
import app.core.conversation.data.UserInfoStore;
import app.core.base.log.Logger;
import app.core.common.config.AppKeyProvider;

/**
 * 用户信息缓存
 * 缓存用户的 userId 和 username
 */
public final class UserInfoCache {

    /**
     * Holds the 21 log tags, messages and status descriptions that the static initializer builds
     * once at class load; index 0 is the log tag for every Logger call in this class.
     */
    private static final String[] STRINGS;

    /**
     * Set to the platform file separator, which on Android is "/". It joins and splits cache keys,
     * so a key made from ("alice", "k1") reads "alice/k1".
     */
    private static final String KEY_FILE_SEPARATOR;
    
    // username/appKey 组合键 -> userId
    private static Map<String, Long> idsByKey;
    
    // userId -> username/appKey 组合键
    private static Map<Long, String> keysById;

    static {
        // 解码常量字符串
        String[] t = new String[21];
        String s = "";
        // state starts at -1 so that the default branch stores the first result at index 0. Each
        // later case stores into the current index and moves both state and index on by one.
        int state = -1;
        int index = 0;
        decode:
        while (true) {
            char[] c = s.toCharArray();
            int length = c.length;
            int pos;
            int flag;
            if (length <= 1) {
                pos = 0;
                flag = 1;
            } else {
                pos = 0;
                flag = 0;
            }
            while (true) {
                if (flag != 0) {
                    int counter = pos;
                    while (true) {
                        char ch = c[pos];
                        int mod = counter % 5;
                        // XORs one character per pass with one of five constants, picked by the
                        // character's position modulo 5, so positions 0, 5, 10 and so on share the
                        // same constant.
                        c[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 108 : 106 : 92 : 37 : 23));
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    flag = 0;
                    continue;
                }
                if (length <= pos) {
                    // Runs once the whole char array has been transformed. The interned result
                    // goes into the current slot and the switch chooses the next slot.
                    String intern = new String(c).intern();
                    switch (state) {
                        case 0:
                            t[index] = intern;
                            s = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            t[index] = intern;
                            s = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            t[index] = intern;
                            s = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            t[index] = intern;
                            s = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            t[index] = intern;
                            s = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            t[index] = intern;
                            s = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            t[index] = intern;
                            s = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            t[index] = intern;
                            s = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            t[index] = intern;
                            s = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            t[index] = intern;
                            s = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            t[index] = intern;
                            s = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            t[index] = intern;
                            s = "";
                            state = 12;
                            index = 13;
                            break;
                        case 12:
                            t[index] = intern;
                            s = "";
                            state = 13;
                            index = 14;
                            break;
                        case 13:
                            t[index] = intern;
                            index = 15;
                            s = "";
                            state = 14;
                            break;
                        case 14:
                            t[index] = intern;
                            index = 16;
                            state = 15;
                            s = "";
                            break;
                        case 15:
                            t[index] = intern;
                            index = 17;
                            state = 16;
                            s = "";
                            break;
                        case 16:
                            t[index] = intern;
                            index = 18;
                            state = 17;
                            s = "";
                            break;
                        case 17:
                            t[index] = intern;
                            index = 19;
                            state = 18;
                            s = "";
                            break;
                        case 18:
                            t[index] = intern;
                            index = 20;
                            state = 19;
                            s = "";
                            break;
                        case 19:
                            t[index] = intern;
                            // State 19 fills the last slot, index 20, and leaves both loops, so
                            // all 21 entries of t are set before STRINGS is assigned.
                            break decode;
                        default:
                            t[index] = intern;
                            s = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                flag = 1;
            }
        }
        STRINGS = t;
        KEY_FILE_SEPARATOR = File.separator;
        // The two maps are filled independently. cacheUserId writes only idsByKey and
        // cacheUsername writes only keysById, so a hit in one map says nothing about the other.
        idsByKey = new HashMap<String, Long>();
        keysById = new HashMap<Long, String>();
    }

    /**
     * 用于获取用户 userId
     */
    public static Long getUserId(String username, String appKey) {
        // A value of 0 means "unknown", both from the cache and from the store, and callers test
        // for 0 rather than null even though the return type is boxed.
        long userId;
        // 先从缓存中获取
        if (UserInfoCache.getCachedUserId(username, appKey) == 0) {
            // 缓存中没有则从数据库中获取
            Logger.debug(STRINGS[0], new StringBuilder(STRINGS[2]).append(username).append(STRINGS[3]).append(appKey).toString());
            // This runs only on a cache miss. The store is asked by username and appKey.
            userId =  UserInfoStore.getInstance().getUserIdByAppKey(username, appKey);

            // 将新的用户 username  appKey  userId 添加到缓存中
            if (userId != 0) {
                // Zero is never cached, so a user that is still unknown is looked up in the store
                // again on every call.
                UserInfoCache.cacheUserId(username, appKey, userId);
            }
        } else {
            // A second lookup of the same key, which returns the non-zero id found by the check
            // above.
            userId = UserInfoCache.getCachedUserId(username, appKey);
        }
        
        return userId;
    }

    /**
     * 获取用户名
     */
    public static String getUsername(long userId) {

        // keysById holds the combined key, and the username is the part before the first
        // separator, so "alice/k1" gives "alice".
        String key = keysById.get(userId);
        String username = null;
        if (key != null && key != null) {
            username = key.split(KEY_FILE_SEPARATOR)[0];
        }

        //如果缓存中没有用户名则从数据库中取
        if (username == null) {
            Logger.debug(STRINGS[0], new StringBuilder(STRINGS[1]).append(userId).toString());
            // On a miss the store returns a two-element array. Element 0 is the username and
            // element 1 is the appKey, and this is the same layout getAppKey reads.
            String[] split = UserInfoStore.getInstance().getUserTags(userId);
            username = split[0];
            String appKey = split[1];
            if (username != null && appKey != null) {
                // The mapping is cached only when both parts are present, so a partial record is
                // read from the store again next time.
                UserInfoCache.cacheUsername(userId, username, appKey);
            }
        }
        return username;
    }

    /**
     * 获取 userId 列表
     */
    public static List<Long> getUserIds(SQLiteDatabase db, List<String> usernames, String appKey) {
        // Returns null for a null input list. Otherwise the output has one entry per input name in
        // the same order, with 0 for names found neither in the cache nor through queryUserId on
        // the given database.
        List<Long> userIds = null;
        if (usernames != null) {
            userIds = new ArrayList<Long>();
            long userId;
            for (String name : usernames) {
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[11]).append(name).toString());
                // Unlike getUserId, a miss here queries the caller's SQLiteDatabase by name alone,
                // without using appKey, and a non-zero hit is then cached under the name and
                // appKey.
                if (UserInfoCache.getCachedUserId(name, appKey) == 0) {
                    Logger.debug(STRINGS[0], STRINGS[12]);
                    userId = UserInfoStore.getInstance().queryUserId(db, name);
                    if (userId != 0) {
                        UserInfoCache.cacheUserId(name, appKey, userId);
                    }
                } else {
                    userId = UserInfoCache.getCachedUserId(name, appKey);
                }
                userIds.add(userId);
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[11]).append(name).toString());
            }
        }

        return userIds;
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Both maps are cleared together so that neither direction keeps entries the other has
        // dropped.
        idsByKey.clear();
        keysById.clear();
    }

    /**
     * 通过 userId 获取用户信息
     */
    public static void fetchUserInfo(long userId, GetUsernamesCallback callback) {
        // Wraps the single id in a list and delegates, so the callback receives a one-element
        // username list on success.
        List<Long> userIds = new ArrayList<Long>();
        userIds.add(userId);
        UserInfoCache.fetchUserInfos(userIds, callback);
    }

    public static void fetchUserInfo(long userId, GetUserInfoListCallback callback) {
        // Same idea for the full-entity variant, using an immutable singleton collection, which
        // fetchUserInfos only iterates.
        UserInfoCache.fetchUserInfos(Collections.singleton(userId), callback);
    }

    /**
     * 将用户 id 和 username 添加到缓存中
     */
    private static void cacheUsername(long uid, String username, String appKey) {
        // Only the reverse map is written here, so getUserId for this username still goes to the
        // store on its first call.
        String key = UserInfoCache.makeCacheKey(username, appKey);
        keysById.put(uid, key);
    }

    /**
     * 将用户 username appKey id 添加到缓存中
     */
    public static void cacheUserId(String username, String appKey, long uid) {
        // Public so that code outside this class can seed the forward map. It does not update
        // keysById.
        String key = UserInfoCache.makeCacheKey(username, appKey);
        idsByKey.put(key, uid);
    }

    /**
     * 根据 username username获取用户 id
     */
    public static void fetchUserIds(String username, String appKey, GetUserIdsCallback callback) {
        // Wraps the single username and delegates, keeping the caller's appKey, which the delegate
        // replaces with the default one when it is empty.
        List<String> usernames = new ArrayList<String>();
        usernames.add(username);
        UserInfoCache.fetchUserIds(usernames, appKey, callback);
    }

    /**
     * 通过 userId 获取 username
     */
    public static void fetchUserInfos(Collection<Long> uids, GetUsernamesCallback listCallback) {
        // 判断 userId 是否为空
        if (uids == null) {
            Logger.warn(STRINGS[0], STRINGS[5]);
            // A null collection is rejected with status 871301 and no request is made. An empty
            // collection is not rejected: it reaches the else branch below and answers status 0
            // with an empty list.
            CallbackUtil.invoke(listCallback, 871301, STRINGS[8]);
            return;
        }
        
        // userId 和 username 的映射
        final Map<Long, String> result = new LinkedHashMap<>();
        // Filled later from result.values(), either right away here or by UsernameListCallback
        // after the request.
        final List<String> resultNames = new ArrayList<String>();

        // 没有 username 的 userId 列表
        List<Long> requestIds = new ArrayList<Long>();
        
        String username;
        // 先从缓存中取数据
        for (long uid : uids) {
            // getUsername already falls back to the store, so a null here means neither the cache
            // nor the store had this id.
            username = UserInfoCache.getUsername(uid);
            if (username == null) {
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[7]).append(uid).append(STRINGS[10]).toString());
                // The empty-string placeholder keeps the id's place in the LinkedHashMap, so the
                // final list follows input order. A duplicate id collapses into its first
                // position.
                result.put(uid, "");
                requestIds.add(uid);
            } else {
                result.put(uid, username);
            }
        }
        
        if (requestIds.size() != 0) {
            // One request carries all the missing ids at once. The result map, the output list and
            // the caller's callback are handed to UsernameListCallback, which completes the call.
            new UserInfoRequest(requestIds,
                    UserInfoRequest.QueryType.BY_USER_ID,
                    new UsernameListCallback(result, resultNames, listCallback),
                    false).execute();
        } else {
            // Every id was resolved locally, so the callback runs before this method returns, with
            // names in the order in which ids were first seen.
            resultNames.addAll(result.values());
            Logger.debug(STRINGS[0], new StringBuilder(STRINGS[9]).append(resultNames).toString());
            CallbackUtil.invoke(listCallback, 0, STRINGS[6], resultNames);
        }
    }

    /**
     * 与{@link #fetchUserInfos(Collection, GetUsernamesCallback)}区别在于本接口会获取用户更多的信息
     */
    public static void fetchUserInfos(Collection<Long> uids, GetUserInfoListCallback listCallback) {
        // 判断 userId 是否为空
        if (uids == null) {
            // A null collection gives status 871306 here, a different code from the username
            // variant.
            Logger.warn(STRINGS[0], STRINGS[18]);
            CallbackUtil.invoke(listCallback, 871306, STRINGS[20]);
            return;
        }

        // userId 与用户信息的映射
        final Map<Long, UserEntity> result = new LinkedHashMap<>();
        // Filled from result.values() in input order, either here or by UserInfoListCallback after
        // the request.
        final List<UserEntity> resultIds = new ArrayList<UserEntity>();

        // 本地没有用户信息的 id 列表
        List<Long> requestIds = new ArrayList<Long>();

        // 先从本地读取
        UserEntity user;
        for (long uid : uids) {
            // Reads full entities from UserInfoStore on every call. The in-memory maps of this
            // class are neither read nor updated here.
            user = UserInfoStore.getInstance().getUser(uid);
            if (user == null) {
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[7]).append(uid).append(STRINGS[10]).toString());
                // A null placeholder keeps the id's position until the request fills it in.
                result.put(uid, null);
                requestIds.add(uid);
            } else {
                result.put(uid, user);
            }
        }

        if (requestIds.size() != 0) {
            // The login check is made only when a network request is needed, so fully local
            // results are still delivered while logged out, and a logged-out miss answers 871310.
            if (!AccountManager.isLoggedIn()) {
                CallbackUtil.invoke(listCallback, 871310, STRINGS[19]);
                return;
            }

            // A single request for all the missing ids, with UserInfoListCallback given the
            // partial map, the output list and the caller's callback.
            new UserInfoRequest(requestIds,
                    UserInfoRequest.QueryType.BY_USER_ID,
                    new UserInfoListCallback(result, resultIds, listCallback),
                    false).execute();
        } else {
            // All entities came from the store, so the callback runs right away with status 0.
            resultIds.addAll(result.values());
            Logger.debug(STRINGS[0], new StringBuilder(STRINGS[17]).append(resultIds).toString());
            CallbackUtil.invoke(listCallback, 0, STRINGS[6], resultIds);
        }
    }

    /**
     * 通过 username 和 appKey 获取 userId
     */
    public static void fetchUserIds(Collection<String> usernames, String appKey, GetUserIdsCallback callback) {
        // A null collection answers 871301, the same status as the username variant of
        // fetchUserInfos.
        if (usernames == null) {
            Logger.warn(STRINGS[0], STRINGS[14]);
            CallbackUtil.invoke(callback, 871301, STRINGS[8]);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            // An empty or null appKey is replaced by the default from AppKeyProvider before any
            // key is built, so cache keys and the request use the same appKey.
            appKey = AppKeyProvider.getAppKey();
        }
        
        // Keyed by username in insertion order, so duplicate names collapse into one entry at the
        // position where they first appear.
        Map<String, Long> userMap = new LinkedHashMap<>();

        List<Long> result = new ArrayList<Long>();

        List<String> noInfo = new ArrayList<String>();
        
        long userId;
        for (String username : usernames) {
            // getUserId checks the cache and then the store, caching any non-zero hit, so a 0 here
            // means the name is unknown locally.
            userId = UserInfoCache.getUserId(username, appKey);
            if (userId == 0) {
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[7]).append(username).append(STRINGS[10]).toString());
                // 0L marks a name that must be requested, and noInfo collects those names in order
                // for the single request.
                userMap.put(username, 0L);
                noInfo.add(username);
            } else {
                userMap.put(username, userId);
            }
        }
        
        if (noInfo.size() != 0) {
            // Every name without an id goes into one request, and UserIdsCallback receives the
            // ordered map, the caller's callback and the output list.
            new UserInfoRequest(noInfo, appKey, new UserIdsCallback(userMap, callback, result), false).execute();
        } else {
            Collection<Long> users = userMap.values();
            if (users.contains(0L)) {
                CallbackUtil.invoke(callback, 871307, STRINGS[13]);
            } else {
                // Ids come out in the order in which usernames were first seen.
                result.addAll(users);
                Logger.debug(STRINGS[0], new StringBuilder(STRINGS[16]).append(result).append(STRINGS[15]).append(userMap).toString());
                CallbackUtil.invoke(callback, 0, STRINGS[6], result);
            }
        }
    }

    /**
     * Base for callers that want a List of usernames. Subclasses implement only the three-argument
     * list form.
     */
    public static abstract class GetUsernamesCallback extends BasicCallback {
        private static final String[] strings;
        static {
            // 解码常量字符串
            String[] t = new String[2];
            String s = "";
            int state = -1;
            int index = 0;
            decode:
            while (true) {
                char[] c = s.toCharArray();
                int length = c.length;
                int pos;
                int flag;
                if (length <= 1) {
                    pos = 0;
                    flag = 1;
                } else {
                    pos = 0;
                    flag = 0;
                }
                while (true) {
                    if (flag != 0) {
                        int counter = pos;
                        while (true) {
                            char ch = c[pos];
                            int mod = counter % 5;
                            // Same per-position XOR scheme as the outer class, with its own five
                            // constants, filling a two-slot array.
                            c[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 32 : 41 : 50 : 97 : 27));
                            counter++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = counter;
                        flag = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String intern = new String(c).intern();
                        // The first pass, at state -1, fills slot 0. The second pass, at state 0,
                        // fills slot 1 and ends the loop.
                        if (state != 0) {
                            t[index] = intern;
                            s = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                        t[index] = intern;
                        break decode;
                    }
                    flag = 1;
                }
            }
            strings = t;
        }

        protected GetUsernamesCallback() {
        }

        protected GetUsernamesCallback(boolean b) {
            super(b);
        }

        @Override
        public void gotResult(int status, String desc, Object... extra) {
            // Unwraps the first varargs element as a List of usernames with an unchecked cast, and
            // passes null when no element or a null element came back.
            gotResult(status, desc, extra != null &&
                    extra.length > 0 && extra[0] != null ? (List<String> ) extra[0] : null);
        }
        
        public abstract void gotResult(int status, String desc, List<String> usernames);
        
        @Override
        public void gotResult(int status, String desc) {
            // The two-argument form only logs an error and never reaches the list method, so
            // results delivered without an extra argument produce no list callback.
            Logger.error(strings[1], strings[0]);
        }
    }

    /**
     * Base for callers that want a List of user ids, built with the same structure as
     * GetUsernamesCallback.
     */
    public static abstract class GetUserIdsCallback extends BasicCallback {
    
        private static final String[] strings;

        static {
            // 解码常量字符串
            String[] t = new String[2];
            String s = "";
            int state = -1;
            int index = 0;
            decode:
            while (true) {
                char[] c = s.toCharArray();
                int length = c.length;
                int pos;
                int flag;
                if (length <= 1) {
                    pos = 0;
                    flag = 1;
                } else {
                    pos = 0;
                    flag = 0;
                }
                while (true) {
                    if (flag != 0) {
                        int counter = pos;
                        while (true) {
                            char ch = c[pos];
                            int mod = counter % 5;
                            c[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 49 : 67 : 30 : 103 : 57));
                            counter++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = counter;
                        flag = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String intern = new String(c).intern();
                        if (state != 0) {
                            t[index] = intern;
                            s = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                        t[index] = intern;
                        break decode;
                    }
                    flag = 1;
                }
            }
            strings = t;
        }

        protected GetUserIdsCallback() {
        }

        protected GetUserIdsCallback(boolean b) {
            super(b);
        }

        @Override
        public void gotResult(int status, String desc, Object... extra) {
            // The first extra element is cast to a List of Long without checking, and a missing or
            // null element becomes a null list.
            gotResult(status, desc, extra != null && extra.length > 0 && extra[0] != null ? (List<Long>)extra[0] : null);
        }

        public abstract void gotResult(int status, String desc, List<Long> ids);
        @Override
        public void gotResult(int status, String desc) {
            // As in GetUsernamesCallback, this two-argument form only logs an error.
            Logger.error(strings[1], strings[0]);
        }
    }

    /**
     * 通过 appKey 和 username 获取 userId
     */
    private static long getCachedUserId(String username, String appKey) {
        // Builds the key twice and looks it up twice. A missing key maps to 0 instead of null, so
        // the unboxing below only runs on a present value.
        if (idsByKey.get(makeCacheKey(username, appKey)) == null) {
            return 0;
        }
        return idsByKey.get(makeCacheKey(username, appKey));
    }

    /**
     * 通过 userId 获取 appKey
     */
    public static String getAppKey(long userId) {
        // Mirrors getUsername but takes the part after the first separator, so "alice/k1" gives
        // "k1".
        String key = keysById.get(userId);
        String appKey = null;
        if (key!= null && key != null) {
            appKey = key.split(KEY_FILE_SEPARATOR)[1];
        }

        if (appKey == null) {
            Logger.debug(STRINGS[0], new StringBuilder(STRINGS[4]).append(userId).toString());
            // On a miss the same store record is read, and a complete pair also fills keysById, so
            // a later getUsername for this id is answered from the cache.
            String[] split = UserInfoStore.getInstance().getUserTags(userId);
            String username = split[0];
            appKey = split[1];
            if (username != null && appKey != null) {
                UserInfoCache.cacheUsername(userId, username, appKey);
            }
        }
        return appKey;
    }
    
    /**
     * username 和 appKey 的映射
     */
    private static String makeCacheKey(String username, String appKey) {
        // Joins the parts with the platform separator. getUsername and getAppKey split the stored
        // key on that same separator to recover the two parts.
        return username + KEY_FILE_SEPARATOR + appKey;
    }
}
