/*
 * On a zero status, tells the user record its note was cleared and blanks both its note name and
 * note text; the wrapped callback hears the status and description either way.
 */
package app.conversation.model;

import cn.jpush.im.api.BasicCallback;

import app.im.sdk.callbacks.FeatureFlags;

final class ClearNoteCallback extends BasicCallback {
    final UserInfo2 userInfo;
    final BasicCallback callback;

    ClearNoteCallback(UserInfo2 userInfo, BasicCallback callback) {
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc) {
        if (status == 0) {
            userInfo.onNoteCleared();
            userInfo.notename = "";
            userInfo.noteText = "";
        }
        FeatureFlags.notifyResult(callback, status, desc);
    }
}
