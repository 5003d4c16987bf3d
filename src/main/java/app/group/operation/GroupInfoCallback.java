/*
 * Handles the reply to a group-info request for one group and member list. On success (code 0) it
 * stores the members with the upload manager and asks the owning handler to dispatch offline
 * messages for them. On any code it then reports the result to the caller's callback.
 */
package app.group.operation;

import app.callbacks.FeatureFlags;
import app.conversation.upload.UploadManager;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

final class GroupInfoCallback extends GetGroupInfoCallback {
    final GroupEventHandler owner;
    final long groupId;
    final List members;
    final BasicCallback callback;

     GroupInfoCallback(GroupEventHandler owner, long groupId, List members, BasicCallback callback) {
        super(false);
        this.owner = owner;
        this.groupId = groupId;
        this.members = members;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int code, String msg, GroupInfo info) {
        if (code == 0) {
            UploadManager.getInstance().updateMembers(this.groupId, this.members);
            this.owner.dispatchOfflineMessages(this.groupId, this.members);
        }

        // Reached on both branches, after the success updates, so a nonzero code still informs the
        // caller.
        FeatureFlags.callbackResult(this.callback, code, msg);
    }
}
