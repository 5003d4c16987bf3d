/*
 * Receives the resolved user ids for a TransferOwnerTask. When any id came back, it transfers
 * group ownership to the first one through ChatActions.transferGroupOwner. With a null or empty
 * list, the task's callback gets the status and text.
 */
package app.conversation.model;

import android.content.Context;

import app.im.conversation.AppGlobals;
import app.message.ChatActions;
import app.im.conversation.util.CallbackUtil;
import app.im.conversation.util.UserIdResolver;

import java.util.List;

final class TransferOwnerCallback
        extends UserIdResolver.GetUserIdsCallback
{
    TransferOwnerCallback(TransferOwnerTask task)
    {
        super();

        owner = task;
    }

    @Override
    public final void gotResult(int status, String text, List<Long> ids)
    {
        // The branch depends on the list, not on the status.
        if (ids != null && !ids.isEmpty()) {

            long id = ids.get(0);

            Context context = AppGlobals.context;

            ChatActions.transferGroupOwner(owner.owner.groupID, id, CallbackUtil.generateId(), owner.callback);
        } else {
            CallbackUtil.notifyResult(owner.callback, status, text);
        }
    }

    final TransferOwnerTask owner;
}
