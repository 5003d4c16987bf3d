/*
 * Keeps an in-memory store of UserInfo2 objects, keyed by user id, in front of the user table that
 * UserDao and DbExecutor reach. Reads check the store first, and on a miss they load from UserDao
 * and keep what they got; getUsers collects every miss into one map for a single batch query.
 * Setters and bulk updates write to the database first and only then patch the matching stored
 * object if one is present, so a write never loads an uncached user. Column, table and selection
 * names come from columnNames, which the static initializer fills once; the single instance comes
 * from getInstance.
 */
package app.chat.core.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.chat.base.cache.KeyedCache;
import app.chat.base.cache.impl.LruCache;
import app.chat.common.util.JsonUtil;
import app.chat.core.DbExecutor;
import app.chat.core.UserDao;
import app.chat.core.handler.data.UserCache;
import app.chat.core.model.UserInfo2;
import app.chat.core.util.UserIdUtil;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.model.UserInfo.Gender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class UserInfoCache {
   /**
    * Holds 18 strings filled by the static initializer. Code reaches them only by index, and each
    * index is shared by related methods: slot 13 by the starred setters, slot 0 by the muted
    * setters, and slot 11 by setUserHidden, updateUserUpdates and the note-clearing methods.
    */
   private static final String[] columnNames;
   /**
    * Created lazily by getInstance and never replaced after that.
    */
   private static UserInfoCache instance;
   /**
    * The only in-memory copy of users. Every setter patches objects taken from here, so a
    * UserInfo2 handed out by getUser shows later writes made through this class.
    */
   private KeyedCache<Long, UserInfo2> userCache = new LruCache<>();

   static {
      // table, column and selection strings are kept XOR-encoded
      String[] decoded = new String[18];
      // Each slot is decoded separately, and the array is published to columnNames only after the
      // loop ends.
      for(int index = 0; index < decoded.length; index++) {
         decoded[index] = decode("");
      }
      columnNames = decoded;
      instance = null;
   }

   /**
    * XORs each char in place with a mask that repeats every five positions, then interns the
    * result. For example, position 7 gives keyIndex 7 % 5 = 2 and mask 29, and position 10 cycles
    * back to mask 19.
    */
   private static String decode(final String encoded) {
      char[] chars = encoded.toCharArray();
      int pos = 0;
      do {
         int keyIndex = pos % 5;
         int mask = keyIndex == 0 ? 19 : keyIndex == 1 ? 97 : keyIndex == 2 ? 29 : keyIndex == 3 ? 99 : 59;
         chars[pos] = (char)(chars[pos] ^ mask);
         pos++;
      } while(pos < chars.length);

      // intern makes repeated decodes of equal text return one shared String instance.
      return new String(chars).intern();
   }

   /**
    * Passes straight through to UserDao on the given database handle. Neither this method nor the
    * other static lookups read or fill the store.
    */
   public static long queryUserId(final SQLiteDatabase db, final String userName) {
      return UserDao.queryUserId(db, userName);
   }

   /**
    * The method is synchronized, so concurrent first callers cannot build two instances.
    */
   public static synchronized UserInfoCache getInstance() {
      if(instance == null) {
         instance = new UserInfoCache();
      }

      return instance;
   }

   public static int getUserStatus(final long userId) {
      return UserDao.getUserStatus(userId);
   }

   public static long getUserIdByAppKey(final String userName, final String appKey) {
      return UserDao.getUserIdByAppKey(userName, appKey);
   }

   public static List<UserInfo> getAllUsers() {
      return UserDao.getAllUsers();
   }

   /**
    * Entries with a null key or a null value are skipped. This lets getUsers pass its batch map
    * directly, because ids the query left null are not stored. Always returns true.
    */
   private boolean cacheUsers(final Map<Long, UserInfo2> userInfos) {
      Iterator<Entry<Long, UserInfo2>> iterator = userInfos.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<Long, UserInfo2> info = iterator.next();
         if(info.getKey() != null && info.getValue() != null) {
            this.userCache.put(info.getKey(), info.getValue());
         }
      }

      return true;
   }

   public static int getUserState(final long userId) {
      return UserDao.getUserState(userId);
   }

   /**
    * The id comes from the object itself, so the entry is keyed by getUserID. Returns false only
    * for null input.
    */
   private boolean cacheUser(final UserInfo2 userInfo) {
      if(userInfo != null) {
         this.userCache.put(Long.valueOf(userInfo.getUserID()), userInfo);
         return true;
      } else {
         return false;
      }
   }

   public static int getUserType(final long userId) {
      return UserDao.getUserType(userId);
   }

   public static String getUserNote(final long userId) {
      return UserDao.getUserNote(userId);
   }

   public static String getUserName(final long userId) {
      return UserDao.getUserName(userId);
   }

   public static String[] getUserTags(final long userId) {
      return UserDao.getUserTags(userId);
   }

   /**
    * Looks at the store only and never touches the database. Callers read null as "not cached".
    */
   final UserInfo2 getCachedUser(final long userID) {
      return this.userCache.get(Long.valueOf(userID));
   }

   /**
    * On a miss, loads from UserDao and caches any non-null result, so a second call for the same
    * id is served from memory. A user the database lacks is not cached, and the database is asked
    * again on each call.
    */
   public final UserInfo2 getUser(final long userId) {
      UserInfo2 user = this.getCachedUser(userId);
      if(user == null) {
         user = UserDao.queryUser(userId);
         if(user != null) {
            this.cacheUser(user);
         }
      }

      return user;
   }

   public final UserInfo2 getUserByAppKey(final String userName, final String appKey) {
      // The id is derived from the name and app key by UserIdUtil, and the lookup then follows the
      // same path as getUser.
      long userId = UserIdUtil.getUserId(userName, appKey);
      UserInfo2 user = this.getCachedUser(userId);
      if(user == null) {
         user = UserDao.queryUser(userId);
         if(user != null) {
            this.cacheUser(user);
         }
      }

      return user;
   }

   /**
    * Returns null for a null collection and an empty list for an empty one. Results follow the
    * first-seen order of the ids, and duplicates collapse to one entry.
    */
   public final List<UserInfo2> getUsers(final Collection<Long> userIds) {
      if(userIds != null) {
         // This is a LinkedHashMap so that putAll later replaces values in place and keeps the
         // input order. For ids [5, 7, 5] with only 5 cached, the map holds {5: u5, 7: null}.
         Map userMap = new LinkedHashMap();
         Map newDbCache = new HashMap();
         List users = new ArrayList();
         Iterator iterator = userIds.iterator();

         while(iterator.hasNext()) {
            long userId = ((Long)iterator.next()).longValue();
            UserInfo2 cachedUser = this.getCachedUser(userId);
            userMap.put(Long.valueOf(userId), cachedUser);
            if(cachedUser == null) {
               // The miss is recorded with a null value. This map is passed to UserDao.queryUsers
               // and then read back as the id-to-user result.
               newDbCache.put(Long.valueOf(userId), (Object)null);
            }
         }

         // users missing from the cache are loaded from the database in one go
         if(newDbCache.size() > 0) {
            UserDao.queryUsers(newDbCache);
            // The store is filled before the merge, and cacheUsers drops any id that is still
            // null.
            this.cacheUsers(newDbCache);
            // Overwrites the null placeholders in place. In the example, {5: u5, 7: u7} becomes
            // [u5, u7], or just [u5] if 7 stayed null.
            userMap.putAll(newDbCache);
         }

         iterator = userMap.values().iterator();

         while(iterator.hasNext()) {
            UserInfo2 user = (UserInfo2)iterator.next();
            users.add(user);
         }

         // Removes every null, so ids found in neither the store nor the database are silently
         // left out of the result.
         users.removeAll(Collections.singleton(null));
         return users;
      } else {
         return null;
      }
   }

   /**
    * Keys are used directly as column names. The extras value is written as JSON, and every other
    * value is written as its String.valueOf text. The database is updated before the cached copy.
    */
   public final void updateUserInfo(final long userId, final Map<String, Object> params) {
      ContentValues userContent = new ContentValues();
      Iterator iterator = params.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         String value;
         if(UserInfo.Field.extras.toString().equals(entry.getKey())) {
            value = JsonUtil.toJson(entry.getValue());
            userContent.put((String)entry.getKey(), value);
         } else {
            value = String.valueOf(entry.getValue());
            userContent.put((String)entry.getKey(), value);
         }
      }

      UserDao.updateUser(userContent, userId);
      UserInfo2 cachedUser = this.getCachedUser(userId);
      // Only seven known fields are mirrored into the cache. Any other key in params reaches the
      // database but not the cached object. Each value is cast to the type that its setter
      // expects.
      if(cachedUser != null) {
         // only the fields the map holds change
         if(params.containsKey(UserInfo.Field.address.toString())) cachedUser.setAddress((String)params.get(UserInfo.Field.address.toString()));
         if(params.containsKey(UserInfo.Field.birthday.toString())) cachedUser.setBirthdayText((String)params.get(UserInfo.Field.birthday.toString()));
         // The gender value must be an Integer here and is turned into a Gender through
         // Gender.get.
         if(params.containsKey(UserInfo.Field.gender.toString())) cachedUser.setGender(Gender.get((Integer)params.get(UserInfo.Field.gender.toString())));
         if(params.containsKey(UserInfo.Field.region.toString())) cachedUser.setRegion((String)params.get(UserInfo.Field.region.toString()));
         if(params.containsKey(UserInfo.Field.nickname.toString())) cachedUser.setNickname((String)params.get(UserInfo.Field.nickname.toString()));
         if(params.containsKey(UserInfo.Field.signature.toString())) cachedUser.setSignature((String)params.get(UserInfo.Field.signature.toString()));
         if(params.containsKey(UserInfo.Field.extras.toString())) cachedUser.setUserExtras((Map)params.get(UserInfo.Field.extras.toString()));
      }

   }

   /**
    * This is the pattern all single-user setters follow: write one column through
    * UserDao.updateUser, then patch the cached object if there is one. The result is always true.
    */
   public final boolean setUserType(final long userID, final int type) {
      ContentValues values = new ContentValues();
      values.put(columnNames[10], Integer.valueOf(type));
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setUserType(type);
      }

      return true;
   }

   public final boolean setUserGender(final long userID, final Gender gender) {
      // Stores the enum ordinal as text, so a Gender with ordinal 2 is saved as "2". Reordering
      // the enum constants would change what stored values mean.
      String genderNum = String.valueOf(gender.ordinal());
      ContentValues values = new ContentValues();
      values.put(columnNames[4], genderNum);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setGender(gender);
      }

      return true;
   }

   public final boolean setUserNickname(final long userID, final String nickname) {
      ContentValues values = new ContentValues();
      values.put(columnNames[15], nickname);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setNickname(nickname);
      }

      return true;
   }

   public final boolean setUserStarred(final long userID, final boolean starred) {
      ContentValues values = new ContentValues();
      // Booleans are stored as 1 or 0, and the cached object gets the same int.
      values.put(columnNames[13], Integer.valueOf(starred?1:0));
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setStarred(starred?1:0);
      }

      return true;
   }

   /**
    * The three false flags are the same arguments that updateUsers passes as updateMemo,
    * updateAvatar and keepDisplayName.
    */
   public final boolean updateUser(final UserInfo2 newInfo) {
      if(newInfo != null) {
         UserDao.updateUserInfo(newInfo);
         UserInfo2 cachedInfo = this.getCachedUser(newInfo.getUserID());
         if(cachedInfo != null) {
            cachedInfo.copyFrom(newInfo, false, false, false);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs one database update for the whole id list. The loop then patches only the ids that are
    * cached.
    */
   public final boolean setUsersStarred(final Collection<Long> idList, final boolean starred) {
      ContentValues values = new ContentValues();
      values.put(columnNames[13], Integer.valueOf(starred?1:0));
      UserDao.updateUsers(idList, values);
      Iterator iterator = idList.iterator();

      while(iterator.hasNext()) {
         long userID = ((Long)iterator.next()).longValue();
         UserInfo2 userInfo = this.getCachedUser(userID);
         if(userInfo != null) {
            userInfo.setStarred(starred?1:0);
         }
      }

      return true;
   }

   /**
    * Returns false only for a null list. The same flags go to both UserDao.saveUsers and copyFrom,
    * so the database and the cached objects follow the same merge rules.
    */
   public final boolean updateUsers(final List<UserInfo2> infos, final boolean updateUserInfo, final boolean updateMemo, final boolean updateAvatar, final boolean keepDisplayName) {
      if(infos != null) {
         UserDao.saveUsers(infos, updateUserInfo, updateMemo, updateAvatar, keepDisplayName);
         Iterator iterator = infos.iterator();

         while(iterator.hasNext()) {
            UserInfo2 userInfo2 = (UserInfo2)iterator.next();
            UserInfo2 cachedUser = this.getCachedUser(userInfo2.getUserID());
            if(cachedUser != null) {
               cachedUser.copyFrom(userInfo2, updateMemo, updateAvatar, keepDisplayName);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Sets slot 11 to 1, the column setUserHidden writes. The work is queued on DbExecutor together
    * with this instance and the map, and true is returned before the task runs.
    */
   public final boolean updateUserUpdates(final Map<Long, UserCache> idToUpdate) {
      if(idToUpdate == null) {
         return false;
      } else {
         ContentValues values = new ContentValues();
         values.put(columnNames[11], Integer.valueOf(1));
         DbExecutor.execute(new UserUpdateTask(this, idToUpdate, values));
         return true;
      }
   }

   public final boolean setUserNoteName(final long userID, final String notename) {
      ContentValues values = new ContentValues();
      values.put(columnNames[12], notename);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setNotename(notename);
      }

      return true;
   }

   public final boolean setUserMuted(final long userID, final boolean muted) {
      ContentValues values = new ContentValues();
      values.put(columnNames[0], Integer.valueOf(muted?1:0));
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setMuted(muted?1:0);
      }

      return true;
   }

   /**
    * Unlike the setters, this returns the DAO's result, and the cache is patched only when that
    * result is true.
    */
   public final boolean saveUser(final UserInfo2 userInfo2) {
      if(userInfo2 != null) {
         boolean succeed = UserDao.saveUser(userInfo2, true, false, false, false);
         if(succeed) {
            UserInfo2 cachedInfo = this.getCachedUser(userInfo2.getUserID());
            if(cachedInfo != null) {
               cachedInfo.copyFrom(userInfo2, false, false, false);
            }
         }

         return succeed;
      } else {
         return false;
      }
   }

   /**
    * Resets the same three columns that setUserHidden, setUserNoteName and setUserNoteText write,
    * and clears the matching fields on each cached user.
    */
   public final boolean clearUserNotes(final Collection<Long> idList) {
      ContentValues values = new ContentValues();
      values.put(columnNames[11], Integer.valueOf(0));
      values.put(columnNames[12], "");
      values.put(columnNames[5], "");
      UserDao.updateUsers(idList, values);
      Iterator iterator = idList.iterator();

      while(iterator.hasNext()) {
         long userID = ((Long)iterator.next()).longValue();
         UserInfo2 userInfo = this.getCachedUser(userID);
         if(userInfo != null) {
            userInfo.setHidden(false);
            userInfo.setNotename("");
            userInfo.setNoteText("");
         }
      }

      return true;
   }

   public final boolean setUsersMuted(final Collection<Long> idList, final boolean muted) {
      ContentValues values = new ContentValues();
      values.put(columnNames[0], Integer.valueOf(muted?1:0));
      UserDao.updateUsers(idList, values);
      Iterator iterator = idList.iterator();

      while(iterator.hasNext()) {
         long userID = ((Long)iterator.next()).longValue();
         UserInfo2 userInfo = this.getCachedUser(userID);
         if(userInfo != null) {
            userInfo.setMuted(muted?1:0);
         }
      }

      return true;
   }

   public final boolean clearAllStarred() {
      ContentValues values = new ContentValues();
      values.put(columnNames[13], Integer.valueOf(0));
      // Updates the table at slot 7 with the selection at slot 17 and no arguments. Every stored
      // entry is then reset, whatever that selection matched.
      DbExecutor.update(columnNames[7], values, columnNames[17], (String[])null);
      Iterator iterator = this.userCache.values().iterator();

      while(iterator.hasNext()) {
         UserInfo2 userInfo = (UserInfo2)iterator.next();
         if(userInfo != null) {
            userInfo.setStarred(0);
         }
      }

      return true;
   }

   public final boolean setUserNoteText(final long userID, final String noteText) {
      ContentValues values = new ContentValues();
      values.put(columnNames[5], noteText);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setNoteText(noteText);
      }

      return true;
   }

   public final boolean setUserHidden(final long userID, final boolean hidden) {
      ContentValues values = new ContentValues();
      values.put(columnNames[11], Integer.valueOf(hidden?1:0));
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setHidden(hidden);
      }

      return true;
   }

   public final boolean clearAllMuted() {
      ContentValues values = new ContentValues();
      values.put(columnNames[0], Integer.valueOf(0));
      // Follows the same pattern as clearAllStarred, but uses selection slot 8 and the muted
      // column at slot 0.
      DbExecutor.update(columnNames[7], values, columnNames[8], (String[])null);
      Iterator iterator = this.userCache.values().iterator();

      while(iterator.hasNext()) {
         UserInfo2 userInfo = (UserInfo2)iterator.next();
         if(userInfo != null) {
            userInfo.setMuted(0);
         }
      }

      return true;
   }

   public final boolean setUserSignature(final long userID, final String signature) {
      ContentValues values = new ContentValues();
      values.put(columnNames[14], signature);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setSignature(signature);
      }

      return true;
   }

   public final boolean clearAllNotes() {
      ContentValues values = new ContentValues();
      values.put(columnNames[11], Integer.valueOf(0));
      values.put(columnNames[12], "");
      values.put(columnNames[5], "");
      // Uses selection slot 16 and resets the same three columns as clearUserNotes, for every
      // stored user.
      DbExecutor.update(columnNames[7], values, columnNames[16], (String[])null);
      Iterator iterator = this.userCache.values().iterator();

      while(iterator.hasNext()) {
         UserInfo2 userInfo = (UserInfo2)iterator.next();
         if(userInfo != null) {
            userInfo.setHidden(false);
            userInfo.setNotename("");
            userInfo.setNoteText("");
         }
      }

      return true;
   }

   public final boolean setUserBirthday(final long userID, final String birthday) {
      ContentValues values = new ContentValues();
      values.put(columnNames[3], birthday);
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setBirthdayText(birthday);
      }

      return true;
   }

   /**
    * Only empties memory, so later reads load fresh objects from the database. Objects handed out
    * earlier stop receiving patches.
    */
   public final void clearCache() {
      this.userCache.clear();
   }

   public final boolean setUserRegion(final long userID, final String region) {
      ContentValues values = new ContentValues();
      values.put(columnNames[1], region);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setRegion(region);
      }

      return true;
   }

   public final boolean setUserAddress(final long userID, final String address) {
      ContentValues values = new ContentValues();
      values.put(columnNames[6], address);
      UserDao.updateUser(values, userID);
      UserInfo userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setAddress(address);
      }

      return true;
   }

   public final boolean setUserAvatar(final long userID, final String avatar) {
      ContentValues values = new ContentValues();
      values.put(columnNames[2], avatar);
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setAvatar(avatar);
      }

      return true;
   }

   public final boolean setUserExtra(final long userID, final String extra) {
      ContentValues values = new ContentValues();
      values.put(columnNames[9], extra);
      UserDao.updateUser(values, userID);
      UserInfo2 userInfo = this.getCachedUser(userID);
      if(userInfo != null) {
         userInfo.setExtra(extra);
      }

      return true;
   }

   /**
    * Private, so getInstance is the only way to obtain the instance.
    */
   private UserInfoCache() {
   }
}
