/*
 * Receives the result of the user info fetch started by MemberSyncHandler.finish. On status 0 it
 * writes the collected changes, and in every case it passes the status and description on to the
 * caller's callback.
 */
package app.group.operation;

import app.callbacks.CallbackUtil;
import app.callbacks.UserInfoCache;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

final class SyncListCallback extends UserInfoCache.GetUsernamesCallback {

    final MemberSyncHandler owner;
    final BasicCallback callback;

    SyncListCallback(final MemberSyncHandler owner,
                     final BasicCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc, List<String> list) {
        if (0 == status) {
            MemberSyncHandler.applyChanges(owner);
        }
        CallbackUtil.invoke(callback, status, desc);
    }
}
