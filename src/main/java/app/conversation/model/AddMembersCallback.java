/*
 * Receives the resolved user ids for an AddMembersTask and passes the whole list to
 * ChatActions.changeMemberSilence, together with the task's group id and notify flag. The task's
 * callback receives the final result.
 */
package app.conversation.model;

import android.content.Context;

import app.im.conversation.AppGlobals;
import app.message.ChatActions;
import app.im.conversation.util.CallbackUtil;
import app.im.conversation.util.UserIdResolver;

import java.util.List;

final class AddMembersCallback
    extends UserIdResolver.GetUserIdsCallback
{
    AddMembersCallback(AddMembersTask task)
    {
        super();

        owner = task;
    }

    @Override
    public final void gotResult(int status, String desc, List<Long> ids)
    {
        // The branch depends on ids alone, so a non-null list is acted on whatever the status is.
        if (ids == null) {
            CallbackUtil.notifyResult(owner.callback, status, desc);
        } else {

            Context context = AppGlobals.context;

            ChatActions.changeMemberSilence(owner.owner.groupID, owner.notify, ids,
                    CallbackUtil.generateId(), owner.callback);
        }
    }

    final AddMembersTask owner;
}
