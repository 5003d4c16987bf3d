/*
 * Tracks group member changes from a batch of events and writes them to local stores after a
 * server round trip. When the inherited silent flag is set, process only reads an event type from
 * the event string. finish then starts the background task for that type and reports success.
 * Otherwise process replays the events in time order, skipping those the current user sent, and
 * moves user ids between two pairs of sets, added/removed and member/admin, so the last event for
 * a user decides where it ends up. finish fetches user info for the first pair and sends a sync
 * request for the second. Each result callback then calls applyChanges, which writes the sets
 * according to the last event type seen.
 */
package app.group.operation;

import android.content.ContentValues;

import app.callbacks.CallbackUtil;
import app.callbacks.UserInfoCache;
import app.chat.cache.EventStore;
import app.chat.cache.MemberInfoStore;
import app.conversation.AccountManager;
import app.conversation.ContentStore;
import app.group.load.BaseRequestTask;
import app.group.load.NetworkTask;
import app.group.load.NoDisturbTask;
import app.group.load.SyncAdminRemoveTask;
import app.group.load.SyncMember;
import app.group.load.SyncRemoveTask;
import app.group.load.SyncRequest;
import app.group.load.UserCache;
import app.json.JsonUtil;
import app.key.AppKeyProvider;
import app.log.Logger;
import app.message.event.GroupEvent;

import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberSyncHandler extends GroupOperation {

    private static final String TAG = MemberSyncHandler.class.getSimpleName();

    /**
     * Used in log lines and, at indexes 18 and 19, as the column names that applyChanges writes.
     */
    static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    /** Undoes the XOR obfuscation of the string table; the key repeats every five characters. */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 66;
                break;
            case 1:
                key = 16;
                break;
            case 2:
                key = 44;
                break;
            case 3:
                key = 102;
                break;
            default:
                key = 24;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only 103 counts here; on type 103, extra codes 1 and 2 move ids between adminUids and
     * memberUids instead of removedUids and addedUids.
     */
    private static boolean isNotAdminEvent(int type) {
        return 103 != type;
    }

    static boolean isMemberEventType(int type) {
        // Covers 100 through 103 inclusive, the four types that applyChanges and the silent branch
        // of finish have cases for.
        return type >= 100 && type <= 103;
    }

    /**
     * updateUidSets adds to one set of each pair while removing from the other, so an id is never
     * in both sets of a pair.
     */
    final Set<Long> addedUids = new LinkedHashSet<Long>();
    final Set<Long> removedUids = new LinkedHashSet<Long>();
    /**
     * Profile changes from extra code 7, keyed by user id; extra code 6 drops an entry.
     */
    final Map<Long, UserCache> userInfoMap = new HashMap<Long, UserCache>();
    final Set<Long> memberUids = new LinkedHashSet<Long>();
    final Set<Long> adminUids = new LinkedHashSet<Long>();
    /**
     * Set from each replayed event, or parsed from the event string when silent; it selects the
     * branch in applyChanges and finish.
     */
    int eventType;

    /** Writes the collected changes for the current event type to the local stores. */
    static void applyChanges(final MemberSyncHandler handler) {
        // One ContentValues is reused: each put on the same column replaces the earlier value
        // before the next update, so admins get 1 and members get 0.
        final ContentValues values = new ContentValues();
        switch (handler.eventType) {
        case 100:
            // Type 100 saves the collected profiles and clears notes for the ids in addedUids.
            MemberInfoStore.getInstance().updateUserUpdates(handler.userInfoMap);
            MemberInfoStore.getInstance().clearUserNotes(handler.addedUids);
            break;

        case 101:
            // Ids in removedUids are set true and those in addedUids false; updateUidSets fills
            // removedUids whenever isAdmin is true.
            MemberInfoStore.getInstance().setUsersStarred(handler.removedUids, true);
            MemberInfoStore.getInstance().setUsersStarred(handler.addedUids, false);
            return;

        case 102:
            // Type 102 writes the muted flags for the first pair and the index 18 column for the
            // second pair.
            MemberInfoStore.getInstance().setUsersMuted(handler.removedUids, true);
            MemberInfoStore.getInstance().setUsersMuted(handler.addedUids, false);
            values.put(strings[18], 1);
            ContentStore.updateUids(handler.adminUids, values);
            values.put(strings[18], 0);
            ContentStore.updateUids(handler.memberUids, values);
            return;

        case 103:
            // Type 103 touches only the second pair, through the index 19 column.
            values.put(strings[19], 1);
            ContentStore.updateUids(handler.adminUids, values);
            values.put(strings[19], 0);
            ContentStore.updateUids(handler.memberUids, values);
            break;

        default:
            break;
        }
    }

    /**
     * Example: isAdded true, isAdmin true and the list [7, 9] take 7 and 9 out of addedUids and
     * put them in removedUids, and a later call with isAdmin false moves them back. isAdded false
     * works the same way on memberUids and adminUids. toUidList must not be null, since addAll and
     * removeAll throw on null.
     */
    private void updateUidSets(final boolean isAdded, final boolean isAdmin,
                               final List<Long> toUidList) {
        if (isAdded) {
            if (isAdmin) {
                addedUids.removeAll(toUidList);
                removedUids.addAll(toUidList);
            } else {
                addedUids.addAll(toUidList);
                removedUids.removeAll(toUidList);
            }
        } else {
            if (isAdmin) {
                memberUids.removeAll(toUidList);
                adminUids.addAll(toUidList);
            } else {
                memberUids.addAll(toUidList);
                adminUids.removeAll(toUidList);
            }
        }
    }

    @Override
    protected final void process(String event, List<GroupEvent> events, int position) {
        // silent is inherited from GroupOperation; when it is set, the events are not examined at
        // all.
        if (silent) {
            Logger.debug(TAG, strings[8]);
            if (null != event) {
                try {
                    // On a parse failure eventType keeps its earlier value; if it is still 0,
                    // finish starts no task.
                    eventType = Integer.parseInt(event.split("")[1]);
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, strings[4]);
                }
            }
        } else {
            // events of the same time all stay, in the order they came
            final List<GroupEvent> sortedEvents = new ArrayList<GroupEvent>(events);
            Collections.sort(sortedEvents, new Comparator<GroupEvent>() {
                @Override
                public int compare(GroupEvent a, GroupEvent b) {
                    return Long.compare(a.getCTime(), b.getCTime());
                }
            });
            for (GroupEvent e : sortedEvents) {
                // Events the current user sent change no set and leave eventType untouched.
                if (AppKeyProvider.getCurrentUserId() != e.getFromUid()) {
                    Logger.debug(TAG, strings[15] + e.getEventId()
                            + strings[5] + e.getCTime() + strings[9] + e.getEventType()
                            + strings[13] + e.getExtra() + strings[11] + e.getDesc().getText()
                            + strings[2] + e.getToUidList());
                    final List<Long> toUidList = e.getToUidList();
                    // Overwritten for each event, so after the loop it holds the type of the last
                    // event not sent by the current user.
                    eventType = e.getEventType();

                    switch (e.getExtra()) {
                    case 1:
                        updateUidSets(isNotAdminEvent(eventType), true, toUidList);
                        break;

                    case 2:
                        updateUidSets(isNotAdminEvent(eventType), false, toUidList);
                        break;

                    case 5:
                    // Codes 5 and 31 always move ids into removedUids, whatever the event type.
                    case 31:
                        updateUidSets(true, true, toUidList);
                        break;

                    case 32:
                        updateUidSets(true, false, toUidList);
                        break;

                    case 33:
                        updateUidSets(false, true, toUidList);
                        break;

                    case 34:
                        updateUidSets(false, false, toUidList);
                        break;

                    case 35:
                        // Codes 35 and 36 set no-disturb directly and touch none of the sets.
                        AccountManager.setNoDisturb(1);
                        break;

                    case 36:
                        AccountManager.setNoDisturb(0);
                        break;

                    case 6:
                        // Code 6 moves ids into addedUids and discards any profile collected for
                        // them.
                        updateUidSets(true, false, toUidList);
                        for (Long uid : toUidList) {
                            userInfoMap.remove(uid);
                        }
                        break;

                    case 7: {
                        updateUidSets(true, true, toUidList);
                        // Only the first id is used, so the list must be non-empty.
                        long memberUid = toUidList.get(0).longValue();
                        // On an existing entry, fields left null in the description keep their
                        // stored values; a first update for an id is stored whole.
                        UserCache update = JsonUtil.fromJson(e.getDesc().getText(), UserCache.class);
                        UserCache user = userInfoMap.get(memberUid);
                        if (null != user) {
                            if (null != update.nickname) {
                                user.nickname = update.nickname;
                            }
                            if (null != update.avatar) {
                                user.avatar = update.avatar;
                            }
                        } else {
                            userInfoMap.put(memberUid, update);
                        }
                        break;
                    }

                    default:
                        break;
                    }
                } else {
                    Logger.notice(TAG, strings[7]);
                }
            }
            Logger.debug(TAG, strings[16] + position
                    + strings[6] + eventType
                    + strings[14] + removedUids
                    + strings[10] + addedUids
                    + strings[12] + adminUids
                    + strings[17] + memberUids + strings[3]);
        }
    }

    @Override
    protected final void finish(List<GroupEvent> events, BasicCallback callback) {
        if (silent) {
            Logger.debug(TAG, strings[1] + eventType);
            BaseRequestTask syncTask;
            // Each of the four member types starts its own task; any other type starts none, but
            // the callback still gets success.
            switch (eventType) {
            case 103:
                syncTask = new SyncAdminRemoveTask(null, false);
                syncTask.start();
                break;

            case 100:
                syncTask = new NetworkTask(null, false);
                syncTask.start();
                break;

            case 102:
                syncTask = new NoDisturbTask(false);
                syncTask.start();
                break;

            case 101:
                syncTask = new SyncRemoveTask(null, false);
                syncTask.start();
                break;

            default:
                break;
            }

            // Reported straight away, without waiting for the task that was just started.
            CallbackUtil.invoke(callback, 0, strings[0]);
        } else {
            // Removed ids come first, then added ones; the second list holds admins first, then
            // members.
            final List<Long> memberList = new ArrayList<Long>(removedUids);
            memberList.addAll(addedUids);
            final List<Long> adminList = new ArrayList<Long>(adminUids);
            adminList.addAll(memberUids);
            // Returning here also skips markProcessed at the end, so these events are not marked
            // processed.
            if (memberList.isEmpty() && adminList.isEmpty()) {
                CallbackUtil.invoke(callback, 0, strings[0]);
                return;
            }
            // When both lists are non-empty, both requests run and each callback calls
            // applyChanges and the caller's callback, so both can run twice.
            if (!memberList.isEmpty()) {
                UserInfoCache.fetchUserInfos(memberList,
                        new SyncListCallback(this, callback));
            }
            if (!adminList.isEmpty()) {
                final Map<Long, SyncMember> syncMemberMap = new LinkedHashMap<Long, SyncMember>();
                for (long uid : adminList) {
                    // Each id is sent with a null second argument.
                    SyncMember member = new SyncMember(uid, null);
                    syncMemberMap.put(uid, member);
                }
                SyncRequest request = new SyncRequest(AccountManager.getAccount(), syncMemberMap,
                        new SyncResultCallback(this, callback), false);
                request.run();
            }
        }
        // Runs once the requests have started, before their results arrive.
        EventStore.getInstance().markProcessed(0L, events);
    }
}
