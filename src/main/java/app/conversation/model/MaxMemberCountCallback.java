/*
 * Stores the group's maximum member count from a successful group info result. A failed request
 * leaves maxMemberCount as it was and reports nothing.
 */
package app.conversation.model;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;

final class MaxMemberCountCallback
    extends GetGroupInfoCallback
{
    MaxMemberCountCallback(GroupEntity group)
    {
        super();

        owner = group;
    }

    @Override
    public final void gotResult(int status, String desc, GroupInfo info) {
        if (status == 0) {
            owner.maxMemberCount = info.getMaxMemberCount();
        }
    }

    final GroupEntity owner;
}
