/*
 * Applies a group-member-added event. If the current user is not among the added members and the
 * group is not marked deleted, the new members are merged into the cached group and the
 * notification is sent at once. Otherwise the group is fetched from the server and
 * GroupInfoResultHandler sends the notification when the fetch returns. Both paths meet in
 * sendMemberAddedEvent, which posts the message only when the group's status under strings[2] is
 * zero. The static block fills the strings array once at class load.
 */
package app.group.event;

import app.im.client.AccountManager;
import app.im.client.ContentStore;
import app.chat.cache.ConversationCache;
import app.im.client.cache.GroupCache;
import app.im.client.dispatch.ChatEventSender;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupEventContent;
import app.im.client.model.GroupInfo2;
import app.conversation.model.GroupMember;
import app.group.load.GroupInfoTask;
import app.im.client.notification.event.GroupEvent;
import app.im.core.log.Logger;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.Message;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMemberAddTask extends GroupEventTask {

    private static final String TAG;
    private static final String[] strings;

    static {
        // Same state machine as the other group tasks, with this class's keys: the stage runs -1,
        // 0, 1, 2, filling indices 0 through 3, and stage 2 ends the loop.
        final String[] decoded = new String[4];
        String encoded = "";
        int stage = -1;
        int index = 0;

        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            boolean decode;
            if (length <= 1) {
                pos = 0;
                decode = true;
            } else {
                pos = 0;
                decode = false;
            }
            while (true) {
                if (decode) {
                    int keyPos = pos;
                    while (true) {
                        char c = chars[pos];
                        int slot = keyPos % 5;
                        chars[pos] = (char) (c ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 88 : 29 : 68 : 67 : 87));
                        ++keyPos;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decode = false;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            stage = 1;
                            index = 2;
                            break;

                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            stage = 2;
                            index = 3;
                            break;

                        case 2:
                            decoded[index] = value;
                            break outer;

                        default:
                            decoded[index] = value;
                            encoded = "";
                            stage = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decode = true;
            }
        }
        strings = decoded;
        TAG = GroupMemberAddTask.class.getSimpleName();
    }

    public GroupMemberAddTask(GroupEvent event) {
        super(event);
    }

    /**
     * Synchronized on the task, so overlapping calls on one instance do not interleave cache
     * merges.
     */
    private synchronized void addGroupMembers(long operatorId, long groupId, long eventId, List<Long> memberIds, List<String> memberNames, long eventTime, String custom) {

        long myUid = AccountManager.getCurrentUserId();

        // A user id of 0 or a current user who is not among the added ids takes the local path; if
        // the current user was added, or the group is marked deleted, the server fetch below runs
        // instead.
        if (myUid == 0 || !memberIds.contains(myUid)) {
            GroupCache.getInstance();
            if (!GroupCache.isGroupDeleted(groupId)) {
                GroupInfo2 group = GroupCache.getInstance().getGroup(groupId);

                final Set memberUidsMutable;

                if (null != group) {
                    // Merges the added ids into the set the cached group returns; this set is what
                    // sendMemberAddedEvent receives.
                    memberUidsMutable = group.getMemberIds();
                    memberUidsMutable.addAll(memberIds);
                    // LinkedHashMap keeps the order of memberIds, and a repeated id keeps one
                    // entry.
                    Map<Long, GroupMember> memberList = new LinkedHashMap<>();
                    for (final Long userId : memberIds) {
                        long uid = userId;
                        // The event time is divided by 1000 before it is stored, for example
                        // 12345678 becomes 12345.
                        memberList.put(uid, new GroupMember(uid, eventTime / 1000));
                    }
                    GroupCache.getInstance().addMembers(groupId, memberList);
                } else {
                    // With no cached group, the reported set holds only the added ids.
                    memberUidsMutable = new HashSet(memberIds);
                }

                sendMemberAddedEvent(operatorId, groupId, eventId, eventTime, memberIds, memberNames, memberUidsMutable, custom);
                // Returning here keeps the server fetch below from also running and sending a
                // second notification.
                return;
            }
        }

        // Fallback path: the handler captures every event value so it can finish the notification
        // once the group info arrives.
        Logger.warn(TAG, strings[0]);
        GroupInfoTask groupInfoTask = new GroupInfoTask(groupId,
                new GroupInfoResultHandler(this, operatorId, groupId, eventId, eventTime, memberIds, memberNames, custom),
                true, true, true, false);
        groupInfoTask.start();
    }

    /**
     * Shared by both paths above and by GroupInfoResultHandler. Unlike the owner and keeper tasks,
     * it has no hasMe override: a non-zero status always suppresses the message, and so does null
     * content.
     */
    static void sendMemberAddedEvent(long operatorId, long groupId, long eventId, long eventMsgTime, List<Long> memberIds, List<String> memberNames, Set<Long> memberUidsMutable, String custom) {

        final GroupEventContent eventContent = GroupEventContent.create(groupId, operatorId, EventNotificationContent.EventNotificationType.group_member_added, memberIds, memberNames, memberUidsMutable);
        ChatConversation conversation = ConversationCache.getInstance().findGroupConversation(groupId);

        int isMute = ContentStore.queryStatus(groupId, strings[2]);
        if (null == conversation && isMute == 0 && null != eventContent) {
            conversation = ConversationCache.getInstance().getGroupConversation(groupId);
        }

        if (null != conversation && isMute == 0 && null != eventContent) {
            // The custom payload from the event's extra content is attached only when a message is
            // actually sent.
            eventContent.setCustom(custom);
            final Message message = conversation.createReceivedMessage(
                    eventContent,
                    "",
                    strings[3],
                    "", eventMsgTime, eventId,
                    "");
            ChatEventSender.getInstance();
            ChatEventSender.sendMessage(0, strings[1], message);
        }
    }

    @Override
    protected final void handleEvent(List<String> names) {

        // Runs before the member merge, on every member-add event, whether or not the notification
        // is later sent.
        GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(event);

        addGroupMembers(event.getOperatorId(), event.getGroupId(), event.getEventId(), event.getMemberIds(), names, event.getTime(), event.getExtraContent().getContent());
    }
}
