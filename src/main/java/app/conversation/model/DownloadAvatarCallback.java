/*
 * Runs after the group's extra data has been updated with a newly uploaded avatar path. On success
 * it sets that path on the group and copies the local source file into the avatar directory, under
 * a name derived from the path. In every case it then passes the status on to the original caller.
 */
package app.conversation.model;

import app.im.base.io.MediaPaths;
import app.im.base.log.Logger;
import app.im.conversation.AppGlobals;
import app.im.conversation.util.CallbackUtil;
import app.im.conversation.util.SqlUtil;

import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.IOException;

final class DownloadAvatarCallback
    extends BasicCallback
{
    DownloadAvatarCallback(AvatarUploadCallback callback, String path)
    {
        super(false);

        owner = callback;
        this.path = path;
    }

    @Override
    public final void gotResult(int status, String desc)
    {
        if (status == 0) {

            GroupEntity entity = owner.owner;
            // The path is set before the copy, so the group keeps the new avatar path even if the
            // copy below fails.
            entity.setAvatarPath(path);

            try {
                File target = new File(MediaPaths.resolvePath(AppGlobals.avatarDir,
                        SqlUtil.encodeName(path)));

                MediaPaths.copyFile(owner.file, target);

            } catch (IOException e) {

                // A copy failure is only logged and does not change the status reported below.
                Logger.e(strings[0], strings[1], e);
            }
        }

        // This line is reached on both success and failure, so the caller always gets the server's
        // status and message.
        CallbackUtil.notifyResult(owner.callback, status, desc);
    }

    final AvatarUploadCallback owner;
    final String path;

    private static final String []strings;

    static {
        // XOR-unmask the stored strings
        String []encoded = { "", "" };
        strings = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char []buffer = encoded[n].toCharArray();

            for (int i = 0; i < buffer.length; i++) {
                char t = buffer[i];
                switch (i % 5) {
                    case 0:
                        t ^= 103;
                        break;
                    case 1:
                        t ^= 116;
                        break;
                    case 2:
                        t ^= 108;
                        break;
                    case 3:
                        t ^= 90;
                        break;
                    default:
                        t ^= 85;
                        break;
                }

                buffer[i] = t;
            }

            strings[n] = new String(buffer).intern();
        }
    }
}
