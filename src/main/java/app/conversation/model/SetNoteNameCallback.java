/*
 * Stores the requested note name on the user record only when the status is zero, then passes the
 * status and description to the wrapped callback whether or not the change succeeded.
 */
package app.conversation.model;

import cn.jpush.im.api.BasicCallback;

import app.im.sdk.callbacks.FeatureFlags;

final class SetNoteNameCallback extends BasicCallback {
    final UserInfo2 userInfo;
    final String noteName;
    final BasicCallback callback;

    SetNoteNameCallback(UserInfo2 userInfo, String noteName, BasicCallback callback) {
        this.userInfo = userInfo;
        this.noteName = noteName;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc) {
        if (status == 0) {
            userInfo.notename = noteName;
        }
        FeatureFlags.notifyResult(callback, status, desc);
    }
}
