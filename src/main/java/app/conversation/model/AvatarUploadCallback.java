/*
 * Handles the result of an avatar file upload. On success it writes the returned path into the
 * group's extra data. DownloadAvatarCallback receives this object so it can reach the file and the
 * callback, and it finishes the chain. On failure the caller is told directly.
 */
package app.conversation.model;

import android.content.Context;

import app.im.conversation.AppGlobals;
import app.message.ChatActions;
import app.im.conversation.upload.MessageUploader;
import app.im.conversation.util.CallbackUtil;

import cn.jpush.im.api.BasicCallback;

import java.io.File;

final class AvatarUploadCallback
    extends MessageUploader.ResponseCallback
{
    AvatarUploadCallback(GroupEntity entity, File file, BasicCallback callback)
    {
        super();

        owner = entity;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc, String path)
    {
        // A status of 0 with a null path is treated as a failure.
        if (status == 0 && path != null) {
            Context context = AppGlobals.context;

            ChatActions.updateGroupExtra(owner.groupID, null, null, path,
                    CallbackUtil.generateId(), new DownloadAvatarCallback(this, path));
        } else {
            CallbackUtil.notifyResult(callback, status, desc);
        }
    }

    final BasicCallback callback;
    final File file;
    final GroupEntity owner;
}
