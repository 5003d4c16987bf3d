/*
 * A singleton that turns a batch of server sync entries into membership updates, one per
 * conversation key. applySyncResult groups every group entry in the inherited entries map by key,
 * merging added and removed members so each key yields one ConversationSyncItem, then runs the
 * items in the order their keys first appeared. Each item's run resolves its key to a single or a
 * group conversation; single ones resolve asynchronously through UserFetcher and
 * ConversationResultCallback. syncConversation then sends the member id lists through requester,
 * and ErrorLogListener reports the outcome. Most steps first compare uid with AccountManager's
 * current uid and stop or fail when the account has changed.
 */
package app.conversation.sync;

import android.content.Context;

import app.im.conversation.AccountManager;
import app.im.conversation.AppGlobals;
import app.im.conversation.message.proto.GroupEntry;
import app.im.conversation.message.proto.MemberEntry;
import app.cache.proto.NestedMessage;
import app.group.sync.TypedValue;
import app.im.conversation.callbacks.FeatureFlags;
import app.im.conversation.callbacks.UserFetcher;
import app.chat.cache.ConversationCache;
import app.conversation.model.ChatConversation;
import app.message.ChatActions;
import app.im.conversation.request.api.ChatRequests;

import app.im.base.log.Logger;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConversationSyncer extends ConversationSyncBase {

    private static ConversationSyncer instance = null;
    /**
     * Log tag and messages for syncToServer, filled once by the static block when the class loads.
     */
    private static final String[] strings;
    /**
     * One sync item per conversation key, rebuilt by each applySyncResult; LinkedHashMap keeps
     * first-seen key order, which is also the order the items run in.
     */
    private Map<String, ConversationSyncItem> conversations = new LinkedHashMap<>();

    private ConversationSyncer() {
        super(ChatRequests.getExecutor());
    }

    /**
     * Lazily creates the one instance; synchronized so that two concurrent first calls cannot each
     * build a syncer.
     */
    public static synchronized ConversationSyncer getInstance() {
        if (instance == null) {
            instance = new ConversationSyncer();
        }
        return instance;
    }

    @Override
    protected final int getSize() {
        return conversations.size();
    }

    /**
     * Every override here casts the entry value to NestedMessage, so a value of any other type
     * throws ClassCastException at the cast.
     */
    @Override
    protected final int getItemCount(TypedValue typedValue) {
        return ((NestedMessage) typedValue.getValue()).getCount();
    }

    @Override
    protected final void syncToServer(long l) {
        // When uid no longer matches the current account, only a warning is logged; nothing is
        // stored and no read notice is sent.
        if (uid != AccountManager.getUid()) {
            Logger.warn(strings[0], strings[1]);
            return;
        }

        Logger.info(strings[0], new StringBuilder(strings[2]).append(l).toString());
        // Stores l for the current account and then notifies read with the same l.
        AccountManager.setUid(AccountManager.getUid(), l);
        Context context = AppGlobals.context;
        ChatActions.notifyRead(l, FeatureFlags.getFlag());
    }

    @Override
    protected final void applySyncResult(BasicCallback basicCallback) {
        // The base class runs first; the reset below then clears the requester, zeroes syncVersion
        // and drops items from any earlier pass before new items are built.
        super.applySyncResult(basicCallback);

        requester.reset();
        syncVersion.set(0);
        conversations.clear();

        for (NestedMessage value : entries.values()) {

            // A zero seconds value leaves latestId as it was, so the last nonzero value in
            // iteration order wins: entries with 5, 0 and 8 leave it at 8.
            if (0 != value.getSeconds()) {
                latestId = value.getSeconds();
            }

            // An entry without payload still updates latestId but contributes no conversations.
            if (value.getPayload() == null) {
                continue;
            }

            for (GroupEntry groupInfo : value.getPayload().getGroups()) {

                String key = groupInfo.getId().getKey();
                List<MemberEntry> members = groupInfo.getMembers();
                List<MemberEntry> removedMembers = groupInfo.getRemovedMembers();

                // Entries for a key already seen are merged: two entries for key A with added
                // members [m1] and [m2] give one item holding [m1, m2].
                ConversationSyncItem item = conversations.get(key);
                if (item != null) {
                    item.addMembers(members);
                    item.addRemovedMembers(removedMembers);
                } else {
                    item = new ConversationSyncItem(key, members, removedMembers, syncListener);
                    conversations.put(key, item);
                }
            }
        }

        // setSize gets the number of distinct keys, not the number of group entries.
        setSize(conversations.size());

        // The items run from a copy, so the loop stays valid even if conversations changes while
        // they run; reset, for one, clears it.
        List<ConversationSyncItem> items = new ArrayList<ConversationSyncItem>(conversations.values());
        Iterator<ConversationSyncItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            ((ConversationSyncItem) iterator.next()).run();
        }
    }

    @Override
    protected final int getSubCount(TypedValue typedValue) {
        // A null payload counts as 0 groups, matching applySyncResult, which skips such entries.
        NestedMessage value = (NestedMessage) typedValue.getValue();
        if (value.getPayload() == null) {
            return 0;
        }

        return value.getPayload().getGroupCount();
    }

    @Override
    public final void reset() {
        super.reset();

        // Pending items are dropped along with the base-class state, so a later pass starts empty.
        conversations.clear();
    }

    @Override
    protected final long getLatestId(TypedValue typedValue) {
        NestedMessage value = (NestedMessage) typedValue.getValue();
        // Same rule as in applySyncResult: zero seconds keep the stored latestId, and that stored
        // value is what is returned.
        if (0 != value.getSeconds()) {
            latestId = value.getSeconds();
        }

        return latestId;
    }

    /**
     * Holds the membership changes gathered for one conversation key and turns them into one sync
     * request; every outcome is reported through the inherited callback.
     */
    final class ConversationSyncItem extends SyncItemBase {

        /**
         * Log tag and message parts for syncConversation; index 10 is the tag every log call in
         * this class passes.
         */
        private static final String[] strings;
        /**
         * Start as copies of the first entry's lists and grow through addMembers and
         * addRemovedMembers for later entries with the same key.
         */
        private List<MemberEntry> addedMembers;
        private List<MemberEntry> removedMembers;

        ConversationSyncItem(String s, List<MemberEntry> list, List<MemberEntry> list1, ItemListener itemListener) {
            super(s, itemListener);

            addedMembers = new ArrayList<>(list);
            removedMembers = new ArrayList<>(list1);
        }

        /**
         * Called once the conversation is known, directly from run for groups or from
         * ConversationResultCallback for single chats; it either sends the member ids or fails
         * with -100 when there is nothing to send.
         */
        final void syncConversation(String key, ChatConversation conversation, boolean exists) {

            Logger.info(strings[10], new StringBuilder(strings[5]).append(key).append(strings[9]).append(addedMembers.size()).append(strings[2]).append(removedMembers.size()).toString());
            // Fails with 871300 when the current account no longer matches uid, before the
            // conversation is touched.
            if (uid != AccountManager.getUid()) {
                Logger.warn(strings[10], strings[1]);
                callback.fail(871300);
                return;
            }

            // kickedMe collects, from both lists, the user ids of entries whose uid equals uid.
            Collection<Long> kickedMe = new ArrayList<>();
            List<Long> addedUserIds = new ArrayList<>();
            List<Long> removedUserIds = new ArrayList<>();

            if (addedMembers != null) {

                for (MemberEntry member : addedMembers) {
                    long userId = member.getUserId();

                    Logger.debug(strings[10], new StringBuilder(strings[0]).append(userId).append(strings[4]).append(member.getNickname()).toString());

                    addedUserIds.add(userId);

                    // Example: with uid 7, an added entry with uid 7 and user id 31 puts 31 into
                    // both addedUserIds and kickedMe.
                    if (uid == member.getUid()) {
                        kickedMe.add(userId);
                    }
                }
            }

            if (removedMembers != null) {

                for (MemberEntry member : removedMembers) {
                    long userId = member.getUserId();

                    Logger.debug(strings[10], new StringBuilder(strings[3]).append(userId).append(strings[8]).append(member.getNickname()).toString());

                    removedUserIds.add(userId);

                    if (uid == member.getUid()) {
                        kickedMe.add(userId);
                    }
                }
            }

            // Both id lists are removed from the conversation's loaded ids before the request is
            // sent, whatever its outcome.
            conversation.removeLoadedIds(addedUserIds);
            conversation.removeLoadedIds(removedUserIds);

            // Nothing to sync and the conversation was created only for this pass: it is deleted
            // again through JMessageClient, a single chat by target id and app key, a group by its
            // numeric target id, so no empty conversation is left behind.
            if (addedUserIds.isEmpty() && removedUserIds.isEmpty() && !exists) {

                if (conversation.getType() == ConversationType.single) {
                    JMessageClient.deleteSingleConversation(conversation.getTargetId(), conversation.getTargetAppKey());
                } else {
                    JMessageClient.deleteGroupConversation(Long.parseLong(conversation.getTargetId()));
                }

                Logger.debug(strings[10], strings[6]);
                callback.fail(-100);
                return;
            }

            // Nothing to sync for a conversation that already existed: it is kept, and the item
            // still fails with -100.
            if (addedUserIds.isEmpty() && removedUserIds.isEmpty()) {

                Logger.debug(strings[10], strings[7]);
                callback.fail(-100);
                return;
            }

            // The request carries the current seq value and the key; ErrorLogListener passes its
            // result code, 0 included, to callback.fail.
            requester.sendSyncRequest(uid, seq.get(), key, new ErrorLogListener(this), addedUserIds, removedUserIds, kickedMe);

        }

        /**
         * Resolves key to a conversation. A key with more than one part is a one-to-one chat
         * resolved asynchronously through UserFetcher; a key with exactly one part is a group id
         * handled at once.
         */
        @Override
        protected final void run() {
            long currentUId = AccountManager.getUid();

            // A zero current uid means no signed-in account; that case and a changed account both
            // fail with 871300.
            if (0 == currentUId || uid != currentUId) {
                callback.fail(871300);
                return;
            }

            String[] userArray = key.split("");
            Long targetUid = 0L;

            if (userArray.length > 1) {
                Long currentUIdLong = currentUId;
                // Keeps the last part that differs from the current user: parts [7, 9] with
                // current uid 7 give target 9.
                for (String eachUser : userArray) {

                    if (Long.parseLong(eachUser) != currentUIdLong) {
                        targetUid = Long.parseLong(eachUser);
                    }
                }

                // When every part equals the current user, as in [7, 7], target stays 0 and is set
                // to the current uid 7.
                if (0 == targetUid) {
                    targetUid = currentUIdLong;
                }

                // Processing continues in ConversationResultCallback.gotResult, which either calls
                // syncConversation or fails this item.
                UserFetcher.fetchUserInfo(targetUid, new ConversationResultCallback(this, targetUid));
                return;
            }

            if (userArray.length == 1) {
                // A non-numeric part makes Long.parseLong throw NumberFormatException.
                Long groupId = Long.parseLong(userArray[0]);

                ChatConversation conversation = ConversationCache.getInstance().findGroupConversation(groupId);
                boolean exists = true;
                if (conversation == null) {
                    // A missing group conversation is created so the sync can go on; exists=false
                    // lets syncConversation delete it again if no members changed.
                    conversation = ConversationCache.getInstance().getOrCreateConversationWithExtra(ConversationType.group, userArray[0], "", null, 0L);
                    exists = false;
                }

                syncConversation(key, conversation, exists);
            }

        }

        /**
         * Appends members from a later entry with the same key; a null list is ignored.
         */
        final void addMembers(List<MemberEntry> list) {
            if (list != null) {
                addedMembers.addAll(list);
            }
        }

        /**
         * Same as addMembers, but for removed members.
         */
        final void addRemovedMembers(List<MemberEntry> list) {
            if (list != null) {
                removedMembers.addAll(list);
            }
        }

        // XOR-decodes the string table.
        static {
            String[] decoded = new String[11];
            String encoded = "";
            int stage = -1;
            int slot = 0;
            outer:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos;
                int pending;
                if (length <= 1) {
                    pos = 0;
                    pending = 1;
                } else {
                    pos = 0;
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        int index = pos;
                        while (true) {
                            char ch = chars[pos];
                            int keyIndex = index % 5;
                            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 95 : 66 : 93 : 114 : 105));
                            index++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = index;
                        pending = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 1;
                                slot = 2;
                                continue outer;
                            case 1:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 2;
                                slot = 3;
                                continue outer;
                            case 2:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 3;
                                slot = 4;
                                continue outer;
                            case 3:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 4;
                                slot = 5;
                                continue outer;
                            case 4:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 5;
                                slot = 6;
                                continue outer;
                            case 5:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 6;
                                slot = 7;
                                continue outer;
                            case 6:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 7;
                                slot = 8;
                                continue outer;
                            case 7:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 8;
                                slot = 9;
                                continue outer;
                            case 8:
                                decoded[slot] = value;
                                slot = 10;
                                encoded = "";
                                stage = 9;
                                continue outer;
                            case 9:
                                decoded[slot] = value;
                                strings = decoded;
                                break outer;
                            default:
                                decoded[slot] = value;
                                encoded = "";
                                stage = 0;
                                slot = 1;
                                continue outer;
                        }
                    }
                    pending = 1;
                }
            }
        }
    }

    // XOR-decodes the string table.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 102 : 14 : 33 : 70 : 59));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        if (stage != 1) {
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            break;
                        }
                        decoded[slot] = value;
                        strings = decoded;
                        break outer;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }
}
