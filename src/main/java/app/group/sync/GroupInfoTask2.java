/*
 * Requests info for one group as type 43. On a reply, it first runs a ConversationMergeTask with
 * the status code. It then runs an Operation.ExecuteTask on the operation's executor, passing the
 * same status and the reply's message text.
 */
package app.group.sync;

import app.sdk.common.concurrent.Task;
import app.sdk.im.network.proto.GroupInfoRequest;
import app.sdk.util.data.storage.annotation.Column;

public final class GroupInfoTask2 extends  UserInfoListCallback {
    @Column
    long groupId;

    public GroupInfoTask2(long groupId, long to, long extra) {
        super(43, extra, to);
        this.groupId = groupId;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        GroupInfoRequest.Builder gi = GroupInfoRequest.newBuilder();
        gi.setGroupId(groupId);
        GroupInfoRequest r = gi.build();
        return new TypedValue(43, 1, timestamp, deviceId, r);
    }

    @Override
    public final void onResponse(TypedValue object) {
        // The status and message come from the reply's extra section. The message bytes are
        // decoded as UTF-8 and passed on under the name deviceId.
        final int status = object.extra.getCode();
        final String deviceId = object.extra.getMessage().toStringUtf8();

        // continueWith starts the ExecuteTask only after the merge callable finishes, so both
        // steps see the same status.
        Task.call(new ConversationMergeTask(this, status)).continueWith(new Operation.ExecuteTask(this, status, deviceId), this.getExecutor());
    }
}
