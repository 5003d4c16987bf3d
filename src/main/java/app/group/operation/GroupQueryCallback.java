/*
 * Resumes a group operation once a username lookup answers. A nonzero code goes straight to the
 * caller's callback. Success passes the group and members back to the owner's processEvents.
 */
package app.group.operation;

import app.callbacks.FeatureFlags;
import app.callbacks.UserInfoCache;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

final class GroupQueryCallback extends UserInfoCache.GetUsernamesCallback {
    final GroupEventHandler owner;
    final BasicCallback callback;
    final long groupId;
    final List members;

    GroupQueryCallback(GroupEventHandler owner, BasicCallback callback, long groupId, List members) {
        this.owner = owner;
        this.callback = callback;
        this.groupId = groupId;
        this.members = members;
    }

    @Override
    public final void gotResult(int code, String message, List<String> usernames) {
        if (code != 0) {
            FeatureFlags.callbackResult(this.callback, code, message);
        } else {
            // The returned usernames are not used here, and silent is read from the owner when the
            // result arrives.
            this.owner.processEvents(this.groupId, this.members, this.owner.silent, this.callback);
        }
    }
}
