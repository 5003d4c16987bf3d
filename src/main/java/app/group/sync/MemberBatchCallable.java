/*
 * Applies a member batch reply to the group cache. Status 0 with a non-empty member list writes
 * the list under the owning task's group ID. Status 0 with a null or empty list only logs, and any
 * non-zero status logs the code. The list is read from the owning MemberBatchTask at call time,
 * and the method returns null.
 */
package app.group.sync;

import app.sdk.common.log.Logger;
import app.sdk.im.cache.GroupCache;

import java.util.concurrent.Callable;

final class MemberBatchCallable
        implements Callable {
    final MemberBatchTask owner;
    final int status;

    MemberBatchCallable(MemberBatchTask owner, int code) {
        this.owner = owner;
        this.status = code;
    }

    @Override
    public final Object call() {
        if (status == 0) {
            // The null check comes first, so size() is never called on a null list; an empty list
            // is handled the same as a missing one.
            if(owner.memberIds != null && owner.memberIds.size() > 0) {
                Logger.log(strings[2], new StringBuilder(strings[0]).append(owner.memberIds).toString());
                GroupCache.getInstance().updateMembers(this.owner.groupId, owner.memberIds);
            } else {
                Logger.log(strings[2], strings[1]);
            }
        } else {
            // For example, a status of 5 is appended to the message prefix and logged, and the
            // cache is left untouched.
            Logger.log(strings[2], new StringBuilder(strings[3]).append(status).toString());
        }
        return null;
    }

    private static final String[] strings;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[]{"", "", "", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            int index = 0;
            do {
                int mod = index % 5;
                chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 9 : 117 : 30 : 29 : 8);
                index++;
            } while (chars.length > index);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
