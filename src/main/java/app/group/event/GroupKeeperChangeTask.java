/*
 * Applies a group-keeper change event: event type 1 promotes the listed members to group keeper
 * and type 2 demotes them to plain member, both in the group cache. It then may add a keeper-added
 * or keeper-removed notification to the group's conversation and send it through ChatEventSender.
 * The notification goes out when the group's status under strings[1] is zero or the current user
 * is among the affected members, and otherwise an info line is logged. The static block fills the
 * strings array once at class load.
 */
package app.group.event;

import app.im.client.AccountManager;
import app.im.client.ContentStore;
import app.chat.cache.ConversationCache;
import app.im.client.cache.GroupCache;
import app.im.client.dispatch.ChatEventSender;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupEventContent;
import app.im.client.notification.event.GroupEvent;
import app.im.core.log.Logger;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupKeeperChangeTask extends GroupEventTask {

    private static final String TAG;
    private static final String[] strings;

    static {
        // Same state machine as the other group tasks, with this class's five keys: the stage runs
        // -1, 0, 1, 2, filling indices 0 through 3 in order, and stage 2 ends the loop.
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
                        chars[pos] = (char) (c ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 121 : 28 : 17 : 86 : 25));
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
        TAG = GroupKeeperChangeTask.class.getSimpleName();
    }

    public GroupKeeperChangeTask(GroupEvent event) {
        super(event);
    }

    /**
     * Synchronized on the task instance, so two keeper changes on the same task object never
     * interleave their cache updates and sends.
     */
    private synchronized void changeKeeperRole(long adminId, long groupId, long evntId, List<Long> userIds, List<String> names, long evntTime, int evntType) {
        // Only types 1 and 2 touch the cache; any other type skips the role update.
        if (evntType == 1) {
            GroupCache.getInstance().updateMemberType(groupId, userIds, GroupMemberInfo.Type.group_keeper.getValue());
        } else if (evntType == 2) {
            GroupCache.getInstance().updateMemberType(groupId, userIds, GroupMemberInfo.Type.group_member.getValue());
        }

        // hasMe lets the notification through even when the group status check fails.
        final boolean hasMe = userIds.contains(AccountManager.getCurrentUserId());
        ChatConversation conversation = ConversationCache.getInstance().findGroupConversation(groupId);

        int isMute = ContentStore.queryStatus(groupId, strings[1]);
        // The conversation is created only when a notification will actually be sent.
        if (null == conversation &&
                (0 == isMute || hasMe)) {
            conversation = ConversationCache.getInstance().getGroupConversation(groupId);
        }

        // For a type other than 1 or 2 the notification type is null, and no message is sent
        // unless GroupEventContent.create still returns content.
        if (null != conversation && (isMute == 0 || hasMe)) {
            // any other type is passed on as null
            GroupEventContent eventContent = GroupEventContent.create(groupId, adminId,
                    evntType == 1 ? EventNotificationContent.EventNotificationType.group_keeper_added
                    : evntType == 2 ? EventNotificationContent.EventNotificationType.group_keeper_removed : null,
                    userIds, names, null);
            if (null != eventContent) {
                final Message message = conversation.createReceivedMessage(
                        eventContent,
                        "",
                        strings[3],
                        "", evntTime, evntId,
                        "");
                ChatEventSender.getInstance();
                ChatEventSender.sendMessage(0, strings[2], message);
            }
        } else {
            // Reached when no conversation exists or the status check fails and the current user
            // is not affected.
            Logger.info(TAG, strings[0]);
        }
    }

    @Override
    protected final void handleEvent(List<String> names) {
        // Passes the event's type straight through as the role-change code, along with the names
        // resolved for the members.
        changeKeeperRole(event.getOperatorId(), event.getGroupId(), event.getEventId(), event.getMemberIds(), names, event.getTime(), event.getType());
    }
}
