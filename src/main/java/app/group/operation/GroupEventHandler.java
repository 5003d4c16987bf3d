/*
 * Applies a batch of events for one group to locally cached group state and turns them into
 * notifications. process replays the events in timestamp order, updating the loaded member map,
 * the announcement map, the owner id and several flags, and collects every user id the events
 * mention. finish then fetches those users' info through GroupQueryCallback, or calls
 * processEvents directly when no ids were collected. processEvents either hands off to a group
 * info reload when silent is set, or writes members, announcements and events to their caches. It
 * then splits the events between offline notification messages and change events on the event bus.
 */
package app.group.operation;

import app.callbacks.CallbackUtil;
import app.callbacks.SqlUtil;
import app.callbacks.UserInfoCache;
import app.chat.cache.ConversationCache;
import app.chat.cache.EventStore;
import app.chat.cache.GroupCache;
import app.conversation.AccountManager;
import app.conversation.LocalStore.ContentStore;
import app.conversation.LocalStore.GroupMemberCache;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupAnnouncementInfo;
import app.conversation.model.GroupEventContent;
import app.conversation.model.GroupMember;
import app.group.load.GroupInfoChange;
import app.group.load.GroupInfoTask;
import app.group.operation.parse.AnnouncementIds;
import app.group.operation.parse.BlackListParser;
import app.message.event.GroupEvent;
import base.event.EventBus;
import base.json.JsonUtil;
import base.log.Logger;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupAnnouncementChangedEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.GroupBlackListChangedEvent;
import cn.jpush.im.android.api.event.GroupMemNicknameChangedEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupEventHandler extends GroupOperation {
    private static final String[] strings;
    private static final String logTag;

    static {
        // Decodes the obfuscated string table.
        String[] decoded = new String[11];
        String text = "";
        int state = -1;

        // The loop makes eleven passes. The default branch fills index 0 and each case n fills
        // index n+1. strings and logTag are assigned only in the last pass, just before the
        // labelled break.
        decode:
        while (true) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            int pos = 0;
            if (length <= 1 || length > pos) {
                do {
                    int mask = pos % 5;
                    chars[pos] = (char) (chars[pos]
                            ^ (mask == 0 ? 98 : mask == 1 ? 127 : mask == 2 ? 30 : mask == 3 ? 107 : 13));
                    pos++;
                } while (length > pos);
            }
            text = new String(chars).intern();
            switch (state) {
                case 0:
                    decoded[1] = text;
                    text = "";
                    state = 1;
                    break;
                case 1:
                    decoded[2] = text;
                    text = "";
                    state = 2;
                    break;
                case 2:
                    decoded[3] = text;
                    text = "";
                    state = 3;
                    break;
                case 3:
                    decoded[4] = text;
                    text = "";
                    state = 4;
                    break;
                case 4:
                    decoded[5] = text;
                    text = "";
                    state = 5;
                    break;
                case 5:
                    decoded[6] = text;
                    text = "";
                    state = 6;
                    break;
                case 6:
                    decoded[7] = text;
                    text = "";
                    state = 7;
                    break;
                case 7:
                    decoded[8] = text;
                    text = "";
                    state = 8;
                    break;
                case 8:
                    decoded[9] = text;
                    state = 9;
                    text = "";
                    break;
                case 9:
                    decoded[10] = text;
                    strings = decoded;
                    logTag = GroupEventHandler.class.getSimpleName();
                    break decode;
                default:
                    decoded[0] = text;
                    text = "";
                    state = 0;
            }
        }
    }

    /**
     * Zero means no owner is known for this batch. It is set from the content of every type 9 or
     * 11 event and from the first target of a type 82 event.
     */
    private long ownerId;
    /**
     * Holds ids added by type 10 events and not removed by a later type 9 or 11 event. It is
     * cleared on dissolution. If it still holds the current uid after process, silent is set.
     */
    private final Set<Long> addedMemberIds;
    /**
     * Holds every target id and every nonzero operator id seen in the batch, in first-seen order.
     * finish fetches user info for these ids before any message is built.
     */
    private final Set<Long> pendingUserIds;
    /**
     * Loaded from GroupMemberCache in process and possibly null. When it is null, all member
     * updates are skipped and processEvents leaves the cached member list untouched.
     */
    private Map<Long, GroupMember> groupMembers;
    /**
     * Keyed by announce id and seeded from GroupCache before replay. It is written back whole in
     * processEvents.
     */
    private Map<Integer, GroupAnnouncementInfo> announcements;
    /**
     * Set by any type 12 event. It makes processEvents start a background group info reload.
     */
    private boolean groupInfoDirty;
    /**
     * True only when the last event in timestamp order is a type 9 event whose targets include the
     * current uid. dispatchOfflineMessages then will not create a missing conversation.
     */
    private boolean wasRemoved;
    /**
     * Sticky flag: true once any event targets the current uid or dissolves the group.
     */
    private boolean selfInvolved;

    public GroupEventHandler() {
        ownerId = 0L;
        addedMemberIds = new LinkedHashSet<Long>();
        pendingUserIds = new LinkedHashSet<Long>();
        announcements = new HashMap<Integer, GroupAnnouncementInfo>();
        groupInfoDirty = false;
        wasRemoved = false;
        selfInvolved = false;
    }

    /**
     * Parses the JSON text into a fresh object and stamps the group id on it. process and
     * dispatchChangeEvents each parse the same text separately, so they get separate objects.
     */
    private static GroupAnnouncementInfo createAnnouncement(long groupId, String text) {
        GroupAnnouncementInfo info = JsonUtil.fromJson(text, GroupAnnouncementInfo.class);
        info.setGroupId(groupId);
        return info;
    }

    /**
     * A type 9 event with target id 0 is read as dissolution. For example, type 9 with target 0
     * gives true, while type 9 with target 42 is an ordinary exit.
     */
    private static boolean isGroupDissolved(GroupEvent event) {
        return event.getType() == 9 && event.getTargetId() == 0L;
    }

    // Announcement, nickname, black list and max-member events are posted as change events;
    // the others become offline notification messages.
    private void dispatchEvents(long groupId, List<GroupEvent> events) {
        List<GroupEvent> removedEvents = new ArrayList<GroupEvent>();
        List<GroupEvent> receivedEvents = new ArrayList<GroupEvent>();
        for (GroupEvent event : events) {
            boolean received = false;
            // Announcement events (86, 87, 88) always take the change-event path.
            if (event.getType() != 86 && event.getType() != 87 && event.getType() != 88) {
                GroupInfoChange change;
                // A type 12 event leaves the message path only when its text parses and its kind
                // equals the MAX_MEMBERS value. An unparsable type 12 event stays a message.
                final boolean maxMembersChanged = event.getType() == 12
                        && (change = SqlUtil.parseGroupInfoChange(event.getContent().getText())) != null
                        && change.kind == GroupInfoChange.GroupTypeKind.MAX_MEMBERS.getValue();
                // Nickname (85) and black list (89) events also go to the change-event list,
                // despite the list's name.
                if (!maxMembersChanged && event.getType() != 85 && event.getType() != 89) {
                    received = true;
                }
            }
            if (received)
                receivedEvents.add(event);
            else
                removedEvents.add(event);
        }
        // Messages are dispatched before change events. Both lists keep the batch's order.
        dispatchOfflineMessages(groupId, receivedEvents);
        dispatchChangeEvents(groupId, removedEvents);
    }

    final void processEvents(final long groupId, final List<GroupEvent> events, boolean silent,
                       final BasicCallback callback) {
        // In silent mode nothing is saved or dispatched here, and the callback is not notified
        // here either. The events and callback travel to GroupInfoCallback, which runs after the
        // group info task.
        if (silent) {
            new GroupInfoTask(groupId, new GroupInfoCallback(this, groupId, events, callback),
                    false, true, true, false).start();
            return;
        }
        if (groupInfoDirty) {
            // Started with a null callback and not awaited. The rest of this method goes on at
            // once.
            new GroupInfoTask(groupId, null, false).start();
        }
        if (groupMembers != null) {
            GroupCache groupCache;
            Map<Long, GroupMember> members;
            // When the current uid is no longer in the map, null is written for the group instead
            // of the map. For example, after a removal clears groupMembers, the uid check fails
            // and null is stored.
            if (!groupMembers.containsKey(AccountManager.getUid())) {
                groupCache = GroupCache.getInstance();
                members = null;
            } else {
                // The member id from GroupMemberCache is reset to the plain member flag first and
                // the owner is flagged second. If both ids are the same, the owner flag wins.
                if (ownerId != 0L) {
                    final long selfId = GroupMemberCache.getMemberId(groupId);
                    final GroupMember selfMember = groupMembers.get(selfId);
                    if (selfMember != null) {
                        selfMember.setFlag(GroupMemberInfo.Type.group_member.getValue());
                    }
                    final GroupMember owner = groupMembers.get(ownerId);
                    if (owner != null) {
                        owner.setFlag(GroupMemberInfo.Type.group_owner.getValue());
                    }
                }
                groupCache = GroupCache.getInstance();
                members = this.groupMembers;
            }
            groupCache.setGroupMembers(groupId, members);
        }
        // Announcements are written even when groupMembers is null. Event storage and dispatch
        // follow, and success code 0 is reported last.
        GroupCache.getInstance().setAnnouncements(groupId, announcements.values());
        EventStore.getInstance().saveEvents(groupId, events);
        dispatchEvents(groupId, events);
        CallbackUtil.notifyCallback(callback, 0, strings[10]);
    }

    /**
     * Gives package code a static way into the private dispatchEvents of a given handler.
     */
    static void dispatchEvent(final GroupEventHandler groupEventHandler, final long groupId,
                       final List<GroupEvent> list) {
        groupEventHandler.dispatchEvents(groupId, list);
    }

    private void dispatchOfflineMessages(long groupId, List<GroupEvent> territory) {
        if (territory.isEmpty()) {
            return;
        }
        ChatConversation conv = ConversationCache.getInstance().findGroupConversation(groupId);
        // A nonzero group flag restricts messages to events that involve the current user.
        final int groupFlag = ContentStore.getGroupFlag(groupId, strings[3]);
        final boolean preExists = conv != null;
        // A conversation is created only when none exists, the batch did not end with the user's
        // own exit, and either the flag is 0 or the user was involved.
        if (conv == null && !this.wasRemoved && (groupFlag == 0 || this.selfInvolved)) {
            conv = ConversationCache.getInstance()
                    .getOrCreateConversationWithExtra(ConversationType.group,
                            String.valueOf(groupId), "", null, 0L);
        }
        // With a nonzero flag and no involvement, nothing is posted, even into an existing
        // conversation.
        if (conv == null || (groupFlag != 0 && !this.selfInvolved)) {
            return;
        }
        List<Message> msgList = new ArrayList<Message>();
        // Passed only to member-added content.
        final Set<Long> userIds = GroupMemberCache.getApprovalUserIds(groupId);
        for (GroupEvent event : territory) {
            List<Long> ids = new ArrayList<Long>(event.getTargetIds());
            List<String> names = new ArrayList<String>();
            // Nonzero ids with no cached username are dropped. Id 0 is kept but gets no name, so
            // ids and names can differ in length. For example, [0, 5] with only 5 cached gives ids
            // [0, 5] and names [name of 5].
            for (Iterator<Long> idIterator = ids.iterator(); idIterator.hasNext(); ) {
                Long id = idIterator.next();
                if( 0 != id) {
                    if (UserInfoCache.getUsername(id) == null) {
                        idIterator.remove();
                    } else {
                        names.add(UserInfoCache.getUsername(id));
                    }
                }
            }

            // Events other than types 9 and 12 are skipped and logged when no ids remain. Types 9
            // and 12 go on even with an empty id list.
            if (12 != event.getType() && ids.isEmpty() && 9 != event.getType()) {
                Logger.debug(logTag, strings[4] + event.getType());
            } else {
                // Uses the event's original target ids, not the filtered copy. Dissolution always
                // passes.
                if (groupFlag == 0 || event.getTargetIds().contains(AccountManager.getUid())
                        || isGroupDissolved(event)) {
                    GroupEventContent content;
                    switch (event.getType()) {
                        // Target 0 gives a dissolution notice with no ids or names. Any other
                        // target gives a member exit notice.
                        case 9:
                            if (event.getTargetId() == 0L) {
                                content = new GroupEventContent(groupId, event.getTargetId(),
                                        EventNotificationContent.EventNotificationType.group_dissolved,
                                        null, null, true, null);
                            } else {
                                content = GroupEventContent
                                        .create(groupId, event.getTargetId(),
                                                EventNotificationContent.EventNotificationType.group_member_exit,
                                                ids, names, null);
                            }
                            break;
                        case 10:
                            // The approved notification goes out before the content is built. It
                            // is sent even if create returns null.
                            GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(event);
                            content = GroupEventContent
                                    .create(groupId, event.getTargetId(),
                                            EventNotificationContent.EventNotificationType.group_member_added,
                                            ids, names, userIds);
                            if (content != null) {
                                // Only reached when create returned content; the detail text
                                // becomes its custom payload.
                                content.setCustom(event.getDetail().getText());
                            }
                            break;
                        case 11:
                            content = GroupEventContent
                                    .create(groupId, event.getTargetId(),
                                            EventNotificationContent.EventNotificationType.group_member_removed,
                                            ids, names, null);
                            break;
                        case 65:
                            EventNotificationContent.EventNotificationType type = null;
                            // Flag 1 means silenced and flag 2 means silence cancelled. Any other
                            // flag passes a null type to create.
                            switch (event.getFlag()) {
                                case 1:
                                    type = EventNotificationContent.EventNotificationType.group_member_keep_silence;
                                    break;
                                case 2:
                                    type = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
                                    break;
                            }
                            content = GroupEventContent
                                    .create(groupId, event.getTargetId(), type, ids, names, null);
                            break;
                        case 80:
                            EventNotificationContent.EventNotificationType type2 = null;
                            // Flag 1 adds a keeper and flag 2 removes one. Any other flag is
                            // logged and produces no message.
                            switch (event.getFlag()) {
                                case 1:
                                    type2 = EventNotificationContent.EventNotificationType.group_keeper_added;
                                    break;
                                case 2:
                                    type2 = EventNotificationContent.EventNotificationType.group_keeper_removed;
                                    break;
                            }
                            if (type2 != null) {
                                content = GroupEventContent.create(groupId, event.getTargetId(),
                                        type2, ids, names, null);
                                break;
                            }
                            Logger.debug(logTag, strings[1]);
                            content = null;
                            break;
                        case 82:
                            content = GroupEventContent
                                    .create(groupId, event.getTargetId(),
                                            EventNotificationContent.EventNotificationType.group_owner_changed,
                                            ids, names, null);
                            break;
                        case 12:
                            // An unparsable change yields group_info_updated with empty text.
                            // Kinds TYPE and MAX_MEMBERS get their own types, and every other kind
                            // stays group_info_updated.
                            GroupInfoChange change = SqlUtil
                                    .parseGroupInfoChange(event.getContent().getText());
                            String text = "";
                            EventNotificationContent.EventNotificationType eventType = EventNotificationContent.EventNotificationType.group_info_updated;
                            if (change != null) {
                                text = change.text;
                                final GroupInfoChange.GroupTypeKind fromValue = GroupInfoChange.GroupTypeKind
                                        .fromValue(change.kind);
                                if (fromValue != null) {
                                    switch (fromValue) {
                                        case TYPE:
                                            eventType = EventNotificationContent.EventNotificationType.group_type_changed;
                                            break;
                                        case MAX_MEMBERS:
                                            eventType = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
                                            break;
                                    }
                                }
                            }
                            content = new GroupEventContent(groupId, event.getTargetId(), eventType,
                                    false, text);
                            break;
                        // Unknown types are logged and produce no message.
                        default:
                            Logger.error(logTag, strings[2] + event.getType());
                            content = null;
                            break;
                    }
                    if (content != null) {
                        // The message carries the event's own timestamp and id.
                        final Message msg = conv.createReceivedMessage(content, "", strings[0], "",
                                event.getTimestamp(), event.getId(), "");
                        if (msg != null) {
                            msgList.add(msg);
                        }
                    }
                }
            }
        }
        // All messages go out in one OfflineMessageEvent. If none were built and the conversation
        // was created in this call, it is deleted so no empty conversation is left.
        if (!msgList.isEmpty()) {
            EventBus.getInstance().post(new OfflineMessageEvent(conv, msgList));
        } else if (!preExists) {
            JMessageClient.deleteGroupConversation(groupId);
        }
    }

    /**
     * Entities are grouped by kind, and at most one event per kind is posted, in the order
     * nickname, announcement, black list.
     */
    private static void dispatchChangeEvents(long groupId, List<GroupEvent> territory) {
        if (territory.isEmpty()) {
            return;
        }
        List<GroupMemNicknameChangedEvent.ChangeEntity> nicknameChangeEntities = new ArrayList<GroupMemNicknameChangedEvent.ChangeEntity>();
        List<GroupAnnouncementChangedEvent.ChangeEntity> entities = new ArrayList<GroupAnnouncementChangedEvent.ChangeEntity>();
        List<GroupBlackListChangedEvent.ChangeEntity> listChangeEntities = new ArrayList<GroupBlackListChangedEvent.ChangeEntity>();
        for (GroupEvent event : territory) {
            switch (event.getType()) {
                case 85:
                    final GroupMemNicknameChangedEvent.ChangeEntity entity = new GroupMemNicknameChangedEvent.ChangeEntity(
                            event.getTargetId(), event.getTargetIds(),
                            SqlUtil.parseNickname(event.getContent().getText()), event.getTimestamp());
                    nicknameChangeEntities.add(entity);
                    break;
                case 86:
                    // The event's target id is recorded as the announcement's publisher.
                    GroupAnnouncementInfo ann = createAnnouncement(groupId,
                            event.getContent().getText());
                    ann.setPublisherId(event.getTargetId());
                    entities.add(new GroupAnnouncementChangedEvent.ChangeEntity(event.getTargetId(),
                            GroupAnnouncementChangedEvent.ChangeEntity.Type.publish_group_annoucement,
                            ann,
                            event.getTimestamp()));
                    break;
                case 87:
                    entities.add(new GroupAnnouncementChangedEvent.ChangeEntity(event.getTargetId(),
                            GroupAnnouncementChangedEvent.ChangeEntity.Type.delete_group_announcement,
                            createAnnouncement(groupId, event.getContent().getText()),
                            event.getTimestamp()));
                    break;
                case 88:
                    entities.add(new GroupAnnouncementChangedEvent.ChangeEntity(event.getTargetId(),
                            GroupAnnouncementChangedEvent.ChangeEntity.Type.set_top_announcement,
                            createAnnouncement(groupId, event.getContent().getText()),
                            event.getTimestamp()));
                    break;
                case 89:
                    GroupBlackListChangedEvent.ChangeEntity changeEntity =
                            BlackListParser.parse(event);
                    if (changeEntity != null) {
                        listChangeEntities.add(changeEntity);
                    }
                    break;
                // Other types are logged and dropped.
                default:
                    Logger.error(logTag, strings[2] + event.getType());
                    break;
            }
        }
        if (!nicknameChangeEntities.isEmpty()) {
            EventBus.getInstance()
                    .post(new GroupMemNicknameChangedEvent(groupId, nicknameChangeEntities));
        }
        if (!entities.isEmpty()) {
            EventBus.getInstance()
                    .post(new GroupAnnouncementChangedEvent(groupId, entities));
        }
        if (!listChangeEntities.isEmpty()) {
            EventBus.getInstance()
                    .post(new GroupBlackListChangedEvent(groupId, listChangeEntities));
        }
    }

    @Override
    protected final void process(String s, List<GroupEvent> events, int i) {
        final long mUid = AccountManager.getUid();
        // events of the same time all stay, in the order they came
        final List<GroupEvent> sortedEvents = new ArrayList<GroupEvent>(events);
        // Sorting a copy leaves the caller's list in its received order.
        Collections.sort(sortedEvents, new Comparator<GroupEvent>() {
            @Override
            public int compare(GroupEvent a, GroupEvent b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        // The group id comes from the first event, so the batch must be non-empty and is treated
        // as one group.
        final long groupId = events.get(0).getGroupId();
        this.groupMembers = GroupMemberCache.loadMembers(groupId);
        // Announcements are seeded from GroupCache so that later publish, delete and top events
        // edit the cached set.
        for (GroupAnnouncementInfo announcementInfo : GroupCache.getInstance()
                .getAnnouncements(groupId)) {
            announcements.put(announcementInfo.getAnnounceID(), announcementInfo);
        }
        int eventCount = 0;
        for (final GroupEvent event : sortedEvents) {
            Logger.debug(logTag,
                    strings[8] + event.getId() + strings[6] + event.getTimestamp()
                            + strings[9] + event.getType() + strings[7]
                            + event.getTargetIds());
            // Only the last event in sorted order decides wasRemoved. For example, an add of the
            // user followed by the user's exit gives true, while the reverse order gives false.
            if (++eventCount == sortedEvents.size()) {
                wasRemoved =
                        event.getType() == 9 && event.getTargetIds().contains(mUid);
            }
            final List<Long> allTargetIds = event.getTargetIds();
            // Every mentioned id is queued here for the user info fetch in finish.
            pendingUserIds.addAll(allTargetIds);
            if (event.getTargetId() != 0L) {
                pendingUserIds.add(event.getTargetId());
            }
            if (!selfInvolved &&
                    (allTargetIds.contains(mUid) || isGroupDissolved(event))) {
                selfInvolved = true;
            }
            switch (event.getType()) {
                case 9:
                case 11:
                    // Dissolution or the user's own exit or removal wipes the member and
                    // announcement state. Dissolution also clears pending additions and resets
                    // silent. Other exits only drop the targets from the member map.
                    if (isGroupDissolved(event)
                            || allTargetIds.contains(mUid)) {
                        if (groupMembers != null) {
                            groupMembers.clear();
                        }
                        announcements.clear();
                        if (isGroupDissolved(event)) {
                            silent = false;
                            addedMemberIds.clear();
                        }
                    } else {
                        if (this.groupMembers != null) {
                            this.groupMembers.keySet().removeAll(allTargetIds);
                        }
                    }
                    addedMemberIds.removeAll(allTargetIds);
                    // Reparsed from every exit or removal event, so the last such event in the
                    // batch sets the owner.
                    this.ownerId =
                            SqlUtil.parseOwnerId(event.getContent().getText());
                    break;
                case 10:
                    addedMemberIds.addAll(allTargetIds);
                    // New members are added only to a non-empty map, with the join time in
                    // seconds. For example, a timestamp of 1234567 ms gives 1234. A null or empty
                    // map stays as it is.
                    if (groupMembers != null && !groupMembers.isEmpty()) {
                        for (long memberId : allTargetIds) {
                            groupMembers.put(memberId,
                                    new GroupMember(memberId,
                                            event.getTimestamp() / 1000));
                        }
                    }
                    break;
                case 12:
                    this.groupInfoDirty = true;
                    break;
                case 65:
                    Boolean state = null;
                    // Flag 1 turns silence on and flag 2 turns it off. Other flags change nothing,
                    // and only members already in the map are updated.
                    if (event.getFlag() == 1) {
                        state = true;
                    } else if (event.getFlag() == 2) {
                        state = false;
                    }
                    if (state != null) {
                        for (long memberId : allTargetIds) {
                            if (groupMembers != null &&
                                    groupMembers.containsKey(memberId)) {
                                groupMembers.get(memberId)
                                        .setKeepSilence(state);
                            }
                        }
                    }
                    break;
                case 80:
                    Integer flag = null;
                    // Flag 1 makes the targets keepers and flag 2 makes them plain members. Only
                    // members already in the map change.
                    if (event.getFlag() == 1) {
                        flag = GroupMemberInfo.Type.group_keeper.getValue();
                    } else if (event.getFlag() == 2) {
                        flag = GroupMemberInfo.Type.group_member.getValue();
                    }

                    if (flag != null) {
                        for (long memberId : allTargetIds) {
                            if (groupMembers != null &&
                                    groupMembers.containsKey(memberId)) {
                                groupMembers.get(memberId)
                                        .setFlag(flag);
                            }
                        }
                    }
                    break;
                case 82:
                    // The first target becomes the owner, or 0 when there are no targets.
                    this.ownerId =
                            allTargetIds.isEmpty() ? 0L : allTargetIds.get(0);
                    break;
                case 85:
                    final String nickname =
                            SqlUtil.parseNickname(event.getContent().getText());
                    final long nicknameUserId =
                            allTargetIds.isEmpty() ? 0L : allTargetIds.get(0);
                    if (groupMembers != null &&
                            groupMembers.containsKey(nicknameUserId)) {
                        groupMembers.get(nicknameUserId)
                                .setNickname(nickname);
                    }
                    break;
                case 86:
                    final GroupAnnouncementInfo publishAnnouncement =
                            createAnnouncement(groupId, event.getContent().getText());
                    publishAnnouncement.setPublisherId(event.getTargetId());
                    // Publishing edits only a non-empty map: the id parsed by AnnouncementIds is
                    // removed, then the new announcement is added under its own id. An empty map
                    // gains nothing.
                    if (!announcements.isEmpty()) {
                        announcements.remove(AnnouncementIds
                                .parseId(event.getContent().getText()));
                        announcements.put(publishAnnouncement.getAnnounceID(),
                                publishAnnouncement);
                    }
                    break;
                case 87:
                    final String deleteAnnouncementText =
                            event.getContent().getText();
                    // Removes by the id parsed from the event text. A missing id changes nothing.
                    announcements.remove(
                            createAnnouncement(groupId, deleteAnnouncementText)
                                    .getAnnounceID());
                    break;
                case 88:
                    final GroupAnnouncement topAnnouncement = createAnnouncement(
                            groupId, event.getContent().getText());
                    final GroupAnnouncementInfo announcementInfo2 =
                            announcements.get(topAnnouncement.getAnnounceID());
                    // Only an announcement already in the map gets the new top state and top time.
                    if (announcementInfo2 != null) {
                        announcementInfo2.setTop(topAnnouncement.isTop());
                        announcementInfo2.setTopTime(topAnnouncement.getTopTime());
                    }
                    break;
            }
        }
        // If the user's own addition survives the whole batch, silent is set, so processEvents
        // defers to a group info reload.
        if (addedMemberIds.contains(mUid)) {
            silent = true;
        }
        Logger.debug(logTag, strings[5] + silent);
    }

    @Override
    protected final void finish(List<GroupEvent> events, BasicCallback callback) {
        final long groupId = events.get(0).getGroupId();
        // With collected ids, GroupQueryCallback continues once the user info arrives. Otherwise
        // processing goes on at once with the current silent value.
        if (!pendingUserIds.isEmpty()) {
            UserInfoCache
                    .fetchUserInfos(pendingUserIds, new GroupQueryCallback(this, callback,
                            groupId, events));
        } else {
            processEvents(groupId, events, silent, callback);
        }
    }
}
