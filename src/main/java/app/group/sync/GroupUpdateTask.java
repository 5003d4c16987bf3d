/*
 * Builds one type 39 group update request that bundles three sub-requests. The first is a role
 * change for ownerId with the given role, the second a nickname entry holding memberId, and the
 * third a flag entry holding groupId. All four values are column fields set once by the
 * constructor and read only when the request is built.
 */
package app.group.sync;

import app.sdk.im.network.proto.GroupUpdateRequest;
import app.sdk.im.network.proto.MemberFlagRequest;
import app.sdk.im.network.proto.MemberNicknameRequest;
import app.sdk.im.network.proto.MemberRoleRequest;
import app.sdk.util.data.storage.annotation.Column;

public final class GroupUpdateTask extends Operation {
    @Column
    long ownerId;
    @Column
    long memberId;
    @Column
    long groupId;
    @Column
    int role;

    /**
     * The last parameter, from, is passed to super before to, in the same position the other tasks
     * use for extra.
     */
    public GroupUpdateTask(long ownerId, long memberId, long groupId, int role, long to, long from) {
        super(39, from, to);
        this.ownerId = ownerId;
        this.memberId = memberId;
        this.groupId = groupId;
        this.role = role;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        GroupUpdateRequest.Builder gur = GroupUpdateRequest.newBuilder();
        // The role sub-request is filled from ownerId, not memberId.
        MemberRoleRequest.Builder mrr = MemberRoleRequest.newBuilder();
        mrr.setUserId(ownerId);
        mrr.setRole(role);
        gur.setMemberRole(mrr);

        // Only a user ID is set on the nickname sub-request; no nickname text is added.
        MemberNicknameRequest.Builder mnrb = MemberNicknameRequest.newBuilder();
        mnrb.setUserId(memberId);
        gur.setMemberNickname(mnrb);

        // The flag sub-request carries only the group ID.
        MemberFlagRequest.Builder mfrb = MemberFlagRequest.newBuilder();
        mfrb.setGroupId(groupId);
        gur.setMemberFlag(mfrb);
        GroupUpdateRequest rr = gur.build();
        return new TypedValue(39, 1, timestamp, deviceId, rr);
    }

    @Override
    public final void execute() {

    }

    @Override
    public final void onResponse(TypedValue object) {

    }

    @Override
    public final void onCancel(String s) {

    }
}
