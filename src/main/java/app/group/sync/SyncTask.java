/*
 * Sends an empty PairMessage as a type 36 request. The reply's status code and UTF-8 message go to
 * reportResult along with a final 0.
 */
package app.group.sync;

import app.cache.proto.PairMessage;

public final class SyncTask extends SimpleOperation {

    public SyncTask(long to, long extra) {
        super(36, extra, to);
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        PairMessage p = PairMessage.newBuilder().build();
        return new TypedValue(36, 1, timestamp, deviceId, p);
    }

    @Override
    public final void onResponse(TypedValue data) {
        super.reportResult(data.extra.getCode(), data.extra.getMessage().toStringUtf8(), 0);
    }
}
