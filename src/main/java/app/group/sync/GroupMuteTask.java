/*
 * Builds a type-66 GroupMuteRequest from a mute type, a group id and a duration. execute,
 * onResponse and onCancel have empty bodies, so this task reports no outcome to anyone.
 */
package app.group.sync;

import app.im.core.net.proto.GroupMuteRequest;
import app.im.data.format.json.annotation.Serialized;

public final class GroupMuteTask extends Operation {



    @Serialized
    int duration;

    @Serialized
    long groupId;

    @Serialized
    int muteType;

    /**
     * The first int is the duration and the second is the mute type. Operation gets j2 before j.
     */
    public GroupMuteTask(long groupId, int i, int i2, long j, long j2) {
        super(66, j2, j);
        this.groupId = groupId;
        muteType = i2;
        duration = i;
    }

    @Override
    final TypedValue createRequest(long ownerId, String str) {
        GroupMuteRequest.Builder builder = GroupMuteRequest.newBuilder();
        builder.setMuteType(muteType);
        builder.setGroupId(groupId);
        builder.setDuration(duration);
        return new TypedValue(66, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
    }

    @Override
    public final void onCancel(String str) {
    }
}
