/*
 * Receives the result of the sync request started by MemberSyncHandler.finish. On code 0 it writes
 * the collected changes, and in every case it passes the code and message on to the caller's
 * callback.
 */
package app.group.operation;

import app.callbacks.CallbackUtil;
import app.group.load.SyncMember;
import app.group.load.SyncRequest;

import cn.jpush.im.api.BasicCallback;

import java.util.Map;

final class SyncResultCallback implements SyncRequest.SyncResultListener {

    final MemberSyncHandler owner;
    final BasicCallback callback;

    SyncResultCallback(final MemberSyncHandler owner,
                       final BasicCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onResult(int code, String msg, Map<Long, SyncMember> map) {
        if (0 == code) {
            MemberSyncHandler.applyChanges(owner);
        }
        CallbackUtil.invoke(callback, code, msg);
    }
}
