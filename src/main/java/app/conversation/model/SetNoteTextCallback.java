/*
 * Stores the requested note text on the user record only when the status is zero, then passes the
 * status and description to the wrapped callback whether or not the change succeeded.
 */
package app.conversation.model;

import cn.jpush.im.api.BasicCallback;

import app.im.sdk.callbacks.FeatureFlags;

final class SetNoteTextCallback extends BasicCallback {
    final UserInfo2 userInfo;
    final String noteText;
    final BasicCallback callback;

    SetNoteTextCallback(UserInfo2 userInfo, String noteText, BasicCallback callback) {
        this.userInfo = userInfo;
        this.noteText = noteText;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc) {
        if (status == 0) {
            userInfo.noteText = noteText;
        }
        FeatureFlags.notifyResult(callback, status, desc);
    }
}
