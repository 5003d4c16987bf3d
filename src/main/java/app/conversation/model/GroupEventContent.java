/*
 * Builds group event notification content. create checks its inputs, widens the member set for
 * member-added events, and looks up display names for the affected users and for up to 300 other
 * members. It passes everything to the private constructor, which fixes the content type to
 * eventNotification. The public constructors chain to that constructor: one adds the other-member
 * names, and one carries an extra string with no name lists.
 */
package app.conversation.model;

import app.im.base.log.Logger;
import app.im.conversation.AccountManager;
import app.im.conversation.util.CallbackUtil;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupEventContent extends EventNotificationContent
{
    private GroupEventContent(long groupId, long from,
                             EventNotificationType eventType,
                             List<String> userNames,
                             List<String> displayNames,
                             boolean containsMyself)
    {
        this.groupID = groupId;
        this.operator = from;
        this.eventNotificationType = eventType;
        this.userNames = userNames;
        this.userDisplayNames = displayNames;
        this.isContainsMyself = containsMyself;
        contentType = ContentType.eventNotification;
    }

    public GroupEventContent(long groupId, long from,
                             EventNotificationType eventType,
                             List<String> userNames,
                             List<String> displayNames,
                             boolean containsMyself,
                             List<String> otherNames)
    {
        this(groupId, from, eventType, userNames, displayNames, containsMyself);
        this.otherMemberDisplayNames = otherNames;
    }

    public GroupEventContent(long groupId, long fromId,
                             EventNotificationType eventType,
                             boolean containsMyself,
                             String extra)
    {
        this(groupId, fromId, eventType, null, null, containsMyself, null);
        this.extra = extra;
    }

    public static GroupEventContent create(long groupId, long from,
                                           EventNotificationType eventType,
                                           List<Long> userIds,
                                           List<String> userNames,
                                           Set<Long> members)
    {
        // If either list is empty, create logs at debug level and returns null, so callers must
        // handle a null result.
        if (userIds.isEmpty() || userNames.isEmpty()) {
            Logger.d(className, tag);
            return null;
        } else {
            // For member-added events the added users join the member set, and a set supplied by
            // the caller is modified in place. For example, userIds [5, 6] with members {1, 2}
            // leaves members as {1, 2, 5, 6}.
            if (eventType == EventNotificationType.group_member_added)
                if (members == null)
                    members = new HashSet<>(userIds);
                else
                    members.addAll(userIds);

            List<String> displayNames = CallbackUtil.getDisplayNames(groupId, userIds);
            // containsSelf records whether the current user is among the affected users.
            boolean containsSelf = userIds.contains(AccountManager.getMyUserId());

            List<String> memberNames;

            if (members != null) {
                List<Long> otherMembers;

                // only the first 300 members are named
                if (members.size() > 300) {
                    // Above 300 members, only the first 300 in the set's iteration order are kept,
                    // so 450 members become 300 before the removals below.
                    Long []temp = new Long[members.size()];
                    members.toArray(temp);
                    otherMembers = new ArrayList<>(Arrays.asList(Arrays.copyOf(temp, 300)));
                } else {
                    otherMembers = new ArrayList<>(members);
                }

                // Because from is a long, it is boxed and removed as a value rather than used as
                // an index. Together with the next line, this keeps the operator and the current
                // user out of the other-member names. With from 1 and members {1, 2, 5, 6}, names
                // are looked up for 2, 5 and 6, minus the current user.
                otherMembers.remove(from);
                otherMembers.remove(AccountManager.getMyUserId());
                memberNames = CallbackUtil.getDisplayNames(groupId, otherMembers);
            } else {
                // memberNames stays null only when the event is not a member-added one and no set
                // was passed in.
                memberNames = null;
            }

            return new GroupEventContent(groupId, from, eventType,
                    userNames, displayNames, containsSelf, memberNames);
        }
    }

    public final void setCustom(String custom)
    {
        this.custom = custom;
    }

    @Override
    public List<String> getOtherMemberDisplayNames()
    {
        return otherMemberDisplayNames;
    }

    @Override
    public List<String> getUserDisplayNames()
    {
        return userDisplayNames;
    }

    private static final String tag, className = GroupEventContent.class.getSimpleName();

    static {
        // XOR-unmask the stored string
        String a = "";
        char []buffer = a.toCharArray();

        int i;
        for (i = 0; i < buffer.length; i++) {
            char t = buffer[i];
            switch (i % 5) {
                case 0:
                    t ^= 23;
                    break;
                case 1:
                    t ^= 78;
                    break;
                case 2:
                    t ^= 67;
                    break;
                case 3:
                    t ^= 125;
                    break;
                default:
                    t ^= 19;
                    break;
            }

            buffer[i] = t;
        }

        tag = new String(buffer).intern();
    }
}
