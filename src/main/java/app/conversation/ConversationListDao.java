package app.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.base.log.Logger;
import app.base.media.MediaPaths;
import app.base.task.Callback;
import app.base.task.Task;
import app.conversation.session.ConversationSession;
import app.conversation.util.FeatureFlags;
import app.conversation.util.SqlUtil;
import app.core.account.AppKeyProvider;

import app.chat.cache.ConversationCache;
import app.chat.cache.GroupCache;
import app.chat.cache.UserInfoCache;
import app.conversation.model.ChatConversation;
import app.conversation.model.ChatMessage;
import app.conversation.model.ConversationImpl;
import app.conversation.model.GroupInfo2;
import app.conversation.model.UserInfo2;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationListDao {

    private static final String[] STRINGS = $decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
    });

    private final static Object lock = new Object();

    private static ChatConversation readFirst(Cursor cursor) {
        ChatConversation conversation = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                if (cursor.moveToFirst())
                    conversation = readConversation(cursor);
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return conversation;
    }

    private static ChatConversation readConversation(Cursor cursor) {
        ChatConversation conversation = null;
        if (cursor == null)
            return null;

        String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[1]));
        ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[0])));
        String title = null;
        if ((type == ConversationType.single) || (type == ConversationType.group)) {
            conversation = new ChatConversation();
        } else if (type == ConversationType.chatroom) {
            conversation = new ConversationImpl();
            title = cursor.getString(cursor.getColumnIndex(STRINGS[18]));
        }
        conversation.setId(cursor.getString(cursor.getColumnIndex(STRINGS[21])));
        conversation.setTargetId(targetId);
        conversation.setType(type);
        conversation.setLatestContentType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[24]))));
        conversation.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[25])));
        conversation.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[29])));
        conversation.setUnreadCount(cursor.getInt(cursor.getColumnIndex(STRINGS[3])));
        conversation.setTableName(cursor.getString(cursor.getColumnIndex(STRINGS[19])));
        conversation.setExtra(cursor.getString(cursor.getColumnIndex(STRINGS[20])));
        String targetAppKey = cursor.getString(cursor.getColumnIndex(STRINGS[2]));
        if ((TextUtils.isEmpty(targetAppKey)) && (type == ConversationType.single)) {
            AppKeyProvider.getAppKey();
            conversation.setTargetAppKey(AppKeyProvider.getAppKey());
            if (FeatureFlags.isEnabled(STRINGS[22])) {
                if (targetId != null) {
                    // store the default app key for single conversations saved without one
                    ContentValues values = new ContentValues();
                    values.put(STRINGS[2], AppKeyProvider.getAppKey());
                    String[] whereArgs = {ConversationType.single.toString(), targetId};
                    String whereClause = SqlUtil.buildSelection(new String[]{STRINGS[0], STRINGS[1]});
                    DbExecutor.updateAsync(STRINGS[16], values, whereClause, whereArgs);
                } else {
                    Logger.warn(STRINGS[11], STRINGS[28]);
                    Task.forResult(false);
                }
            } else {
                Task.forResult(false);
            }
        } else {
            conversation.setTargetAppKey(targetAppKey);
        }
        resolveDisplayName(conversation, title);
        String targetKey = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
        conversation.setConversationKey(STRINGS[27] + targetKey);
        conversation.setSequence(cursor.getLong(cursor.getColumnIndex(STRINGS[23])));
        Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[26]).append(conversation.getConversationKey()).toString());
        Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[30]).append(conversation).toString());
        return conversation;
    }

    private static void resolveDisplayName(ChatConversation conversation, String title) {
        ConversationType type = conversation.getType();
        String targetId = conversation.getTargetId();
        String targetAppKey = conversation.getTargetAppKey();
        File avatarFile = null;
        if (ConversationType.single == type) {
            UserInfo2 userInfo = UserInfoCache.getInstance().getUserByAppKey(targetId, targetAppKey);
            if (userInfo != null) {
                avatarFile = userInfo.getAvatarFile();
                if (!TextUtils.isEmpty(title)) {
                    Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[9]).append(title).toString());
                    conversation.setTitleText(title);
                } else if (!TextUtils.isEmpty(userInfo.getNotename())) {
                    Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[8]).append(userInfo.getNotename()).toString());
                    title = userInfo.getNotename();
                    conversation.setTitleText(title);
                } else if (TextUtils.isEmpty(userInfo.getNickname())) {
                    Logger.debug(STRINGS[11], STRINGS[10]);
                    conversation.setTitleText(targetId);
                } else {
                    Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[12]).append(userInfo.getNickname()).toString());
                    title = userInfo.getNickname();
                    conversation.setTitleText(title);
                }
            } else if (!TextUtils.isEmpty(title)) {
                Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[9]).append(title).toString());
                conversation.setTitleText(title);
            } else {
                Logger.debug(STRINGS[11], STRINGS[4]);
                conversation.setTitleText(targetId);
            }
        } else if (ConversationType.group == type) {
            long groupId = Long.parseLong(conversation.getTargetId());
            GroupInfo2 groupInfo = GroupCache.getInstance().getGroup(groupId);
            if (groupInfo != null) {
                avatarFile = groupInfo.getAvatarFile();
            }

            if (!TextUtils.isEmpty(title)) {
                Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[9]).append(title).toString());
                conversation.setTitleText(title);
            } else if ((groupInfo != null) && (!TextUtils.isEmpty(groupInfo.getGroupName()))) {
                Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[7]).append(groupInfo.getGroupName()).toString());
                title = String.valueOf(groupInfo.getGroupName());
                conversation.setTitleText(title);
            } else if (groupInfo == null) {
                Logger.debug(STRINGS[11], STRINGS[5]);
                conversation.setTitleText(targetId);
            } else {
                Logger.debug(STRINGS[11], STRINGS[13]);
                String name = groupInfo.buildDisplayName(title);
                conversation.setTitleText(name);
            }
        } else if (ConversationType.chatroom == type) {
            if (TextUtils.isEmpty(title)) {
                conversation.setTitleText(targetId);
            } else {
                Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[9]).append(title).toString());
                conversation.setTitleText(title);
            }
        }
        if ((avatarFile != null) && (avatarFile.exists())) {
            Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[6]).append(avatarFile.getAbsolutePath()).toString());
            conversation.setAvatarPath(avatarFile.getAbsolutePath());
        }
    }

    private static List<String> readKeys(Cursor cursor) {
        List<String> keys = new ArrayList<String>();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext())
                    keys.add(cursor.getString(cursor.getColumnIndex(STRINGS[19])));
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return keys;
    }

    public static String hashKey(String appKey, String appKey2) {
    	Logger.debug(STRINGS[11], STRINGS[34] + appKey + STRINGS[33] + appKey2);
    	Logger.debug(STRINGS[11], STRINGS[32] + String.valueOf(Math.abs((appKey + appKey2).hashCode())));
    	return String.valueOf(Math.abs((appKey + appKey2).hashCode()));
    }


    static int readCount(Cursor cursor) {
        int i = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext())
                    i = cursor.getInt(cursor.getColumnIndex(STRINGS[36]));
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[35]).append(i).toString());
        return i;
    }

    private static int readUnreadCount(Cursor cursor) {
        int i = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext())
                    i = cursor.getInt(cursor.getColumnIndex(STRINGS[3]));
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return i;
    }

    private static <T extends Conversation> List<T> readAll(Cursor cursor, List<T> list) {
        if ((cursor != null) && (cursor.getCount() > 0)) {
            try {
                while (cursor.moveToNext())
                    (list).add((T) readConversation(cursor));
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public static ChatConversation findConversation(ConversationType type, String id, String appKey) {

        if ((type == null) || (id == null)) {
            Logger.warn(STRINGS[11], STRINGS[43] + type + STRINGS[42] + id + STRINGS[41] + appKey);
            return null;
        }
        String whereClause = buildWhereClause(type);
        String[] whereArgs = buildArgs(type, id, appKey);
        if (FeatureFlags.isEnabled(STRINGS[44])) {
            return readFirst(DbExecutor.query(STRINGS[16], null, whereClause, whereArgs, STRINGS[31], null));
        } else {
            return null;
        }
    }

    public static ChatConversation getOrCreateConversation(ConversationType type, String id, String appKey) {
        return createConversation(type, id, appKey, null, FeatureFlags.currentTime(), true);
    }

    public static int countConversations(String selection, String[] args) {
        StringBuilder whereBuilder = new StringBuilder(STRINGS[46]);
        if (!TextUtils.isEmpty(selection)) {

            whereBuilder.append(STRINGS[45]).append(selection);
        }
        return readCount(DbExecutor.rawQuery(whereBuilder.toString(), args));
    }

    public static ChatConversation createConversation(ConversationType type, String id, String appKey, String title, long timestamp, boolean persist) {

        if (!FeatureFlags.isEnabled(STRINGS[49], null)) {
            return null;
        }
        if ((type == null) || (TextUtils.isEmpty(id))) {
            Logger.info(STRINGS[11], STRINGS[51] + type + STRINGS[42] + id);
            return null;
        }
        if ((type == ConversationType.group) || (type == ConversationType.chatroom)) {
            try {
                Long.parseLong(id);
            } catch (NumberFormatException e) {
                Logger.error(STRINGS[11], STRINGS[52], e);
                return null;
            }
        }
        if (ConversationType.single == type && TextUtils.isEmpty(appKey)) {
            appKey = AppKeyProvider.getAppKey();
        }

        synchronized (lock) {
            ChatConversation conversation = ConversationCache.getInstance().findOrCreateConversation(type, id, appKey);

            if (conversation == null) {
                if ((type == ConversationType.single) || (type == ConversationType.group)) {
                    conversation = new ChatConversation();
                    conversation.setType(type);
                    conversation.setTargetId(id);
                    conversation.setLastMsgDate(timestamp);
                    conversation.setTargetAppKey(appKey);
                    String targetHash = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
                    String sessionId = hashKey(conversation.getTargetId(), conversation.getTargetAppKey());
                    conversation.setTableName(STRINGS[54] + targetHash);
                    conversation.setConversationKey(STRINGS[27] + sessionId);
                    Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[56]).append(conversation.getConversationKey()).toString());
                    String sessionTable = conversation.getTableName();
                    DbExecutor.execSql(STRINGS[58] + sessionTable + STRINGS[55]);
                    String createSql = ConversationSession.createTableSql(conversation.getConversationKey());
                    DbExecutor.execSql(createSql);

                } else if (type == ConversationType.chatroom) {
                    conversation = new ConversationImpl();
                    conversation.setType(type);
                    conversation.setTargetId(id);
                    conversation.setLastMsgDate(timestamp);
                }
                resolveDisplayName(conversation, title);

                if (persist) {
                    ContentValues values = toContentValues(conversation);
                    ConversationType conversationType = conversation.getType();
                    String targetId = conversation.getTargetId();
                    String targetAppKey = conversation.getTargetAppKey();
                    Task insertTask;
                    if (FeatureFlags.isEnabled(STRINGS[60])) {
                        if ((conversationType == null) || (targetId == null)) {
                            Logger.warn(STRINGS[11], STRINGS[53] + conversationType + STRINGS[42] + targetId + STRINGS[41] + targetAppKey);
                            insertTask = Task.forResult(false);
                        } else {
                            String whereClause = buildWhereClause(conversationType);
                            String[] whereArgs = buildArgs(conversationType, targetId, targetAppKey);
                            StringBuilder builder = new StringBuilder(STRINGS[46]);
                            if (!TextUtils.isEmpty(whereClause)) {
                                builder.append(STRINGS[45]).append(whereClause);
                            }
                            Task insertTask2 = DbExecutor.rawQueryAsync(builder.toString(), whereArgs);
                            Callback callback = new Callback() {
                                @Override
                                public Object then(Task task) {
                                    int cnt = ConversationListDao.readCount((Cursor) task.getResult());
                                    return Boolean.valueOf(cnt > 0);
                                }
                            };
                            insertTask = insertTask2.continueWith(callback)
                                    .continueWith(new Callback() {
                                        @Override
                                        public Object then(Task task) {
                                            return (Boolean) task.getResult();
                                        }
                                    });
                        }
                    } else {
                        insertTask = Task.forResult(false);
                    }
                    final ChatConversation finalConversation = conversation;
                    final ContentValues finalValues = values;
                    // update the existing row or insert a new one once the lookup finishes
                    insertTask.onSuccess(new Callback() {
                        @Override
                        public Object then(Task task) {
                            Boolean conversationExists = (Boolean) task.getResult();
                            if (conversationExists.booleanValue()) {
                                DbExecutor.update(STRINGS[16], finalValues, STRINGS[50], new String[]{finalConversation.getId()});
                            } else {
                                DbExecutor.insert(STRINGS[16], finalValues, 4);
                            }
                            return null;
                        }
                    });
                } else {
                    final ChatConversation finalConversation = conversation;
                    ContentValues values = toContentValues(conversation);
                    ConversationType conversationType = conversation.getType();
                    String targetId = conversation.getTargetId();
                    String targetAppKey = conversation.getTargetAppKey();
                    boolean exists;
                    if (FeatureFlags.isEnabled(STRINGS[59])) {
                        if ((conversationType == null) || (targetId == null)) {
                            Logger.warn(STRINGS[11], STRINGS[57] + conversationType + STRINGS[42] + targetId + STRINGS[41] + targetAppKey);
                            exists = false;
                        } else {
                            boolean hasRows = countConversations(buildWhereClause(conversationType), buildArgs(conversationType, targetId, targetAppKey)) > 0;
                            exists = hasRows;
                        }
                    } else {
                        exists = false;
                    }

                    if (exists) {
                        DbExecutor.update(STRINGS[16], values, STRINGS[50], new String[]{finalConversation.getId()});
                    } else {
                        DbExecutor.insert(STRINGS[16], values, 4);
                    }
                }
            }
            return conversation;
        }
    }

    private static void fillConversationFields(ChatConversation conversation, ContentValues contentValues) {
        contentValues.put(STRINGS[21], conversation.getId());
        contentValues.put(STRINGS[0], conversation.getType().toString());
        contentValues.put(STRINGS[1], conversation.getTargetId());
        contentValues.put(STRINGS[3], Integer.valueOf(conversation.getUnReadMsgCnt()));
        contentValues.put(STRINGS[19], conversation.getTableName());
        contentValues.put(STRINGS[18], conversation.getTitle());
        contentValues.put(STRINGS[2], conversation.getTargetAppKey());
        contentValues.put(STRINGS[23], Long.valueOf(conversation.getSequence()));
        contentValues.put(STRINGS[20], conversation.getExtra());
        File avatarFile = conversation.getAvatarFile();
        if ((avatarFile != null) && (avatarFile.exists())) {
            contentValues.put(STRINGS[40], avatarFile.getAbsolutePath());
        }
        ChatMessage latestMessage = (ChatMessage) conversation.getLatestMessage();
        if (latestMessage != null) {
            contentValues.put(STRINGS[24], latestMessage.getContentType().toString());
            if (latestMessage.getContentType().compareTo(ContentType.text) == 0) {
                TextContent textContent = (TextContent) latestMessage.getContent();
                contentValues.put(STRINGS[25], textContent.getText());
            } else {
                contentValues.put(STRINGS[25], "");
            }
            contentValues.put(STRINGS[29], Long.valueOf(latestMessage.getCreateTime()));
        } else {
            contentValues.put(STRINGS[24], ContentType.text.toString());
            contentValues.put(STRINGS[25], "");
            contentValues.put(STRINGS[29], Long.valueOf(conversation.getLastMsgDate()));
        }
    }

    private static ContentValues toContentValues(ChatConversation conversation) {
        ContentValues result = new ContentValues();
        fillConversationFields(conversation, result);
        return result;
    }

    public static Task<Boolean> deleteConversation(ConversationType type, String id, String appKey, String avatarPath) {
        if ((type != null) && (id != null)) {
            final String targetId = id;
            final ConversationType finalType = type;
            final String targetAppKey = appKey;
            final String finalAvatarPath = avatarPath;
            return DbExecutor.deleteAsync(STRINGS[16], buildWhereClause(type), buildArgs(type, id, appKey))
                    .continueWith(new Callback() {
                        @Override
                        public Object then(Task task) {
                            if (((Boolean) task.getResult()).booleanValue()) {
                                if (finalAvatarPath != null) {
                                    MessageDao.deleteMessages(finalAvatarPath);
                                    MediaPaths.deleteConversationFiles(InstrumentationApplication.appContext, String.valueOf(AccountManager.getUserId()), finalType.toString(), targetId, targetAppKey);
                                }
                            }
                            return Boolean.valueOf(true);
                        }
                    });
        }
        Logger.warn(STRINGS[11], STRINGS[47] + type + STRINGS[14] + id + STRINGS[48] + appKey);
        return Task.forResult(false);
    }

    public static boolean updateValues(ConversationType type, String id, String appKey, ContentValues values) {
        if (!FeatureFlags.isEnabled(STRINGS[39])) {
            return false;
        }
        if (id == null) {
            Logger.warn(STRINGS[11], STRINGS[37] + type + STRINGS[14] + id);
            return false;
        }
        Logger.debug(STRINGS[11], new StringBuilder().append(STRINGS[38]).append(values).toString());
        return DbExecutor.update(STRINGS[16], values, buildWhereClause(type), buildArgs(type, id, appKey));
    }

    public static Task<Boolean> updateConversation(ConversationType type, String id, String appKey, ContentValues values) {
        if (!FeatureFlags.isEnabled(STRINGS[15])) {
            return Task.forResult(false);
        }
        if (id == null) {
            Logger.warn(STRINGS[11], STRINGS[17] + type + STRINGS[14] + id);
            return Task.forResult(false);
        }
        return DbExecutor.updateAsync(STRINGS[16], values, buildWhereClause(type), buildArgs(type, id, appKey));
    }

    public static List<String> getAllKeys() {
        return readKeys(DbExecutor.query(STRINGS[16], new String[]{STRINGS[19]}, null, null, null, null));
    }

    public static <T extends Conversation> List<T> loadAll(List<T> list) {
        readAll(DbExecutor.query(STRINGS[16], null, null, null, STRINGS[31], null), list);
        return list;
    }

    public static Task<Boolean> updateLastMessage(ConversationType type, String id, String appKey, Message message) {
        ContentValues values = new ContentValues();
        if (message != null) {
            values.put(STRINGS[24], message.getContentType().toString());
            String latestMessageText = "";
            if (ContentType.text == message.getContentType()) {
                latestMessageText = ((TextContent) message.getContent()).getText();
            } else if (ContentType.prompt == message.getContentType()) {
                latestMessageText = ((PromptContent) message.getContent()).getPromptText();
            }
            values.put(STRINGS[25], latestMessageText);
            values.put(STRINGS[29], Long.valueOf(message.getCreateTime()));
        } else {
            values.put(STRINGS[24], ContentType.text.toString());
            values.put(STRINGS[25], "");
        }
        return updateConversation(type, id, appKey, values);
    }

    private static String[] buildArgs(ConversationType type, String id, String appKey) {
        String[] whereArgs;
        if ((ConversationType.group == type) || (ConversationType.chatroom == type)) {
            whereArgs = new String[]{type.toString(), id};
        } else {
            whereArgs = new String[]{type.toString(), id, appKey};
        }
        return whereArgs;
    }

    private static String buildWhereClause(ConversationType type) {
        String whereClause;
        if ((ConversationType.group == type) || (ConversationType.chatroom == type)) {
            whereClause = SqlUtil.buildSelection(new String[]{STRINGS[0], STRINGS[1]});
        } else {
            whereClause = SqlUtil.buildSelection(new String[]{STRINGS[0], STRINGS[1], STRINGS[2]});
        }

        return whereClause;
    }

    public static int getUnreadCount(ConversationType type, String targetId, String targetAppKey) {
        return readUnreadCount(DbExecutor.query(STRINGS[16], new String[]{STRINGS[3]}, buildWhereClause(type), buildArgs(type, targetId, targetAppKey), null, null));
    }

    public static boolean setExtra(ConversationType type, String targetId, String targetAppKey, String extra) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[20], extra);
        return updateValues(type, targetId, targetAppKey, values);
    }

    public static Task<Boolean> setTitle(ConversationType type, String targetId, String targetAppKey, String title) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[18], title);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    public static Task<Boolean> setAvatarPath(ConversationType type, String targetId, String targetAppKey, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[40], avatarPath);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    public static Task<Boolean> clearUnreadCount(ConversationType type, String id, String appKey) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[3], Integer.valueOf(0));
        return updateConversation(type, id, appKey, values);
    }

    // each character is XORed with a repeating five-character key
    private static String[] $decode(String[] array) {
        String key = "\u0002;-\u0003v";
        int len = array.length;
        for (int i = 0; i < len; i++) {
            char[] chars = array[i].toCharArray();
            int clen = chars.length;
            for (int k = 0; k < clen; k++) {
                chars[k] = (char) (chars[k] ^ key.charAt(k % key.length()));
            }
            array[i] = new String(chars).intern();
        }
        return array;
    }
    
}
