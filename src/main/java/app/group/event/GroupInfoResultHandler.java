/*
 * Callback for the server group-info fetch that GroupMemberAddTask starts when it cannot settle a
 * member-add event from its cache. It chooses the member set to report and hands everything,
 * including the values captured at construction, to GroupMemberAddTask.sendMemberAddedEvent.
 */
package app.group.event;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;

import app.im.client.cache.GroupCache;
import app.im.client.model.GroupInfo2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class GroupInfoResultHandler extends GetGroupInfoCallback {

    final GroupMemberAddTask owner;
    final long operatorId;
    final long groupId;
    final long eventId;
    final long time;
    final List memberIds;
    final List memberNames;
    final String extra;

    GroupInfoResultHandler(GroupMemberAddTask owner, long operatorId, long groupId, long eventId, long time, List memberIds, List memberNames, String extra) {
        super(false);
        this.owner = owner;
        this.operatorId = operatorId;
        this.groupId = groupId;
        this.eventId = eventId;
        this.time = time;
        this.memberIds = memberIds;
        this.memberNames = memberNames;
        this.extra = extra;
    }

    @Override
    public final void gotResult(int status, String desc, GroupInfo info) {
        Set set;
        // Status 0 is a successful fetch, and the returned info is treated as a GroupInfo2 whose
        // member ids are used as they are.
        if (0 == status) {
            set = ((GroupInfo2) info).getMemberIds();
        } else {
            // On failure the cached group, if any, supplies the member set, with the newly added
            // ids merged in.
            GroupInfo2 group = GroupCache.getInstance().getGroup(groupId);
            if (null != group) {
                set = group.getMemberIds();
                set.addAll(memberIds);
                GroupCache.getInstance().updateMembers(groupId, new HashMap());
            } else {
                // With no cached group either, the set holds only the added ids; for example,
                // added ids 7 and 9 give {7, 9}.
                set = new HashSet(memberIds);
            }
        }
        // Every outcome ends here, so the add notification is attempted even when the fetch
        // failed.
        GroupMemberAddTask.sendMemberAddedEvent(operatorId, groupId, eventId, time, memberIds, memberNames, set, extra);
    }
}
