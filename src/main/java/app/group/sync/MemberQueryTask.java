/*
 * Sends a member query request for one user ID, passing type 61 to Operation. The request is
 * wrapped with the task's type field and a fixed 1.
 */
package app.group.sync;

import app.sdk.im.network.proto.MemberQueryRequest;
import app.sdk.util.data.storage.annotation.Column;

public final class MemberQueryTask extends Operation {
    @Column
    long userId3;

    /**
     * The user ID is kept in the userId3 column and read only when createRequest builds the
     * request.
     */
    public MemberQueryTask(long userId, long to, long extra) {
        super(61, extra, to);
        this.userId3 = userId;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        MemberQueryRequest.Builder mqrb = MemberQueryRequest.newBuilder();
        mqrb.setUserId(userId3);
        MemberQueryRequest mqr = mqrb.build();
        return new TypedValue(this.type, 1, timestamp, deviceId, mqr);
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
