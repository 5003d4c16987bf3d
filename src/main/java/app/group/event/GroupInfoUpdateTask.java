/*
 * Applies a group-info-changed event to local state and may show it in the group's conversation.
 * The event description is parsed into a change; a max-member-count or group-type change writes
 * the new value into the group cache, and any other or unparsed change reloads the group through
 * GroupInfoTask. A notification message is then built and sent through ChatEventSender if the
 * group's status allows it or the current user is among the event's members. The static block
 * fills the strings array once at class load, and the handler reads its entries as keys, column
 * names and send arguments.
 */
package app.group.event;

import android.content.ContentValues;

import app.im.client.AccountManager;
import app.im.client.ContentStore;
import app.chat.cache.ConversationCache;
import app.im.client.cache.GroupCache;
import app.im.client.dispatch.ChatEventSender;
import app.conversation.model.ChatConversation;
import app.conversation.model.GroupEventContent;
import app.im.client.network.request.GroupInfoChange;
import app.group.load.GroupInfoTask;
import app.im.client.notification.event.GroupEvent;
import app.im.client.util.SqlUtil;
import app.im.core.log.Logger;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupInfoUpdateTask extends GroupEventTask {

    private static final String TAG;
    private static final String[] strings;

    static {
        // Runs a small state machine: each pass XORs every character of the current input with one
        // of five keys chosen by position modulo 5, interns the result, and stores it in
        // decoded[index]. The stage moves -1, 0, 1, 2, 3, 4, so the six results land at indices 0
        // through 5 in order, and stage 4 leaves the outer loop.
        final String[] decoded = new String[6];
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
            // XORs one character per pass and advances pos by one, until pos reaches length and
            // the finished string is stored.
            while (true) {
                if (decode) {
                    int keyPos = pos;
                    while (true) {
                        char c = chars[pos];
                        int slot = keyPos % 5;
                        chars[pos] = (char) (c ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 66 : 101 : 11 : 35 : 85));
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
                            encoded = "";
                            stage = 3;
                            index = 4;
                            break;

                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            stage = 4;
                            break;

                        case 4:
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
        TAG = GroupInfoUpdateTask.class.getSimpleName();
    }

    public GroupInfoUpdateTask(GroupEvent event) {
        super(event);
    }

    @Override
    protected final void handleEvent(List<String> names) {
        final long groupId = event.getGroupId();
        // True when the current user's id is among the event's member ids; this lets the
        // notification through even when the group status check fails.
        final boolean hasMe = event.getMemberIds().contains(AccountManager.getCurrentUserId());

        ChatConversation conversation = ConversationCache.getInstance().findGroupConversation(groupId);

        // A zero status for the group under strings[2] allows the notification; any other value
        // blocks it unless hasMe is true.
        int isMute = ContentStore.queryStatus(groupId, strings[2]);

        String eventValue = "";
        // The default type covers every change that is not a recognised max-member-count or type
        // change.
        EventNotificationContent.EventNotificationType eventType = EventNotificationContent.EventNotificationType.group_info_updated;
        final GroupInfoChange change = SqlUtil.parseGroupInfoChange(event.getDescription().getContent());

        GroupInfoChange.GroupTypeKind kind;

        // With no parsed change, kind stays null and the value stays empty, which leads to a full
        // group reload below.
        if (null != change) {
            eventValue = change.value;
            kind = GroupInfoChange.GroupTypeKind.fromCode(change.typeCode);
        } else {
            kind = null;
        }

        if (null != kind) {
            switch (kind) {
                // The new limit is parsed and written to the cached group, for example a value of
                // 500 stores 500 under strings[1]. A non-numeric value only logs a warning, but
                // the event type has already changed, so the notification still goes out.
                case MAX_MEMBER_COUNT:
                    eventType = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
                    try {
                        ContentValues values = new ContentValues();
                        values.put(strings[1], Integer.parseInt(eventValue));
                        GroupCache.getInstance().updateGroup(groupId, values);

                    } catch (NumberFormatException e) {
                        Logger.warn(TAG, strings[3]);
                    }
                    break;

                // Same as above, except the parsed value is stored under strings[0] and the
                // notification type is group_type_changed.
                case TYPE_CHANGED:
                    eventType = EventNotificationContent.EventNotificationType.group_type_changed;
                    try {

                        ContentValues values = new ContentValues();
                        values.put(strings[0], Integer.parseInt(eventValue));
                        GroupCache.getInstance().updateGroup(groupId, values);

                    } catch (NumberFormatException e) {
                        Logger.warn(TAG, strings[3]);
                    }
                    break;

                // Any other kind of change reloads the whole group from the server, with no
                // callback.
                default:
                    GroupInfoTask task = new GroupInfoTask(groupId, null, false);
                    task.start();
                    break;
            }
        } else {
            GroupInfoTask task = new GroupInfoTask(groupId, null, false);
            task.start();
        }

        // A missing conversation is created only when the notification is allowed, and never for a
        // max-member-count change, so that change is shown only in a conversation that already
        // exists.
        if (null == conversation &&
                (isMute == 0
                        || hasMe)
                && eventType != EventNotificationContent.EventNotificationType.group_max_member_count_changed) {
            conversation = ConversationCache.getInstance().getGroupConversation(groupId);
        }

        if (null != conversation && (isMute == 0 || hasMe)) {
            // The received message carries a GroupEventContent with the operator, type, hasMe and
            // raw value, and it is stamped with the event's time and id.
            final Message message = conversation.createReceivedMessage(
                    new GroupEventContent(groupId, event.getOperatorId(), eventType, hasMe, eventValue),
                    "",
                    strings[5],
                    "",
                    event.getTime(), event.getEventId(),
                    "");
            ChatEventSender.getInstance();
            ChatEventSender.sendMessage(0, strings[4], message);
        }
    }
}
