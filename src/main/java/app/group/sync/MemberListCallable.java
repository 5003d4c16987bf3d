/*
 * On a status 0 reply, saves the owning MemberListTask's member IDs to the group cache under its
 * group ID, using the group_member type value from GroupMemberInfo. Any other status is only
 * logged. It receives the whole reply packet rather than just the status code, and returns null.
 */
package app.group.sync;

import app.sdk.common.log.Logger;
import app.sdk.im.cache.GroupCache;

import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.concurrent.Callable;

final class MemberListCallable
        implements Callable {
    final MemberListTask owner;
    final TypedValue packet;

    MemberListCallable(MemberListTask owner, TypedValue data) {
        this.owner = owner;
        this.packet = data;
    }

    @Override
    public final Object call() {
        final int status = this.packet.extra.getCode();

        if (status == 0) {
            // The IDs saved are the ones the task sent, not IDs read from the reply.
            GroupCache.getInstance().saveMembers(this.owner.groupId, owner.memberIds, GroupMemberInfo.Type.group_member.getValue());
        } else {
            Logger.log(strings[1], new StringBuilder(strings[0]).append(status).toString());
        }
        return null;
    }

    private static final String[] strings;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[]{"", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            int index = 0;
            do {
                int mod = index % 5;
                chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 23 : 89 : 34 : 64 : 70);
                index++;
            } while (chars.length > index);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
