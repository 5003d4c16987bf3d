/*
 * Refreshes a group's member data after a member list request. On success it takes the member map
 * and member cache that GroupMemberCache holds for the group and copies them into the group
 * entity. On failure it only logs a warning. The members list passed to gotResult is not read.
 */
package app.conversation.model;

import app.im.base.log.Logger;
import app.im.conversation.GroupMemberCache;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;
import java.util.Map;

final class GroupMembersCallback
    extends GetGroupMembersCallback
{
    GroupMembersCallback(GroupEntity group)
    {
        super();

        owner = group;
    }

    @Override
    public final void gotResult(int status, String desc, List<UserInfo> members)
    {
        if (status == 0) {

            Map<Long, GroupMember> jpushMembers = GroupMemberCache.getMembers(owner.groupID);

            // memberCache is replaced on every success, even when the member map below turns out
            // to be empty.
            owner.memberCache = GroupMemberCache.getMemberCache(owner.groupID);

            // A null or empty map leaves the existing members untouched instead of wiping them.
            // Otherwise the contents are replaced in full by clear followed by putAll.
            if (jpushMembers != null && !jpushMembers.isEmpty()) {
                owner.members.clear();
                owner.members.putAll(jpushMembers);
            }

        } else {
            Logger.w(strings[0], strings[1]);
        }
    }

    final GroupEntity owner;

    private static final String []strings;

    static {
        // XOR-unmask the stored strings
        String []encoded = { "", "" };
        strings = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char []buffer = encoded[n].toCharArray();

            for (int i = 0; i < buffer.length; i++) {
                char t = buffer[i];
                switch (i % 5) {
                    case 0:
                        t ^= 1;
                        break;
                    case 1:
                        t ^= 31;
                        break;
                    case 2:
                        t ^= 44;
                        break;
                    case 3:
                        t ^= 82;
                        break;
                    default:
                        t ^= 96;
                        break;
                }

                buffer[i] = t;
            }

            strings[n] = new String(buffer).intern();
        }
    }
}
