/*
 * Builds a block request holding one user ID and sends it as operation type 64. The user ID is
 * stored in the userId4 column and read only when createRequest builds the request.
 */
package app.group.sync;

import app.sdk.im.network.proto.BlockRequest;
import app.sdk.util.data.storage.annotation.Column;

public final class BlockTask extends Operation {
    @Column
    long userId4;

    public BlockTask(long userId, long to, long extra) {
        super(64, extra, to);
        this.userId4 = userId;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        BlockRequest.Builder brb = BlockRequest.newBuilder();
        brb.setUserId(userId4);
        BlockRequest b = brb.build();
        // The wrapper takes the task's own type field; its second argument is 64, while the other
        // tasks in this package pass 1.
        return new TypedValue(this.type, 64, timestamp, deviceId, b);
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
