/*
 * Receives the resolved user ids for an InviteMemberTask. On status 0 it calls
 * ChatActions.setGroupName with the group id, the first resolved id and the task's new name.
 * Otherwise the task's callback gets the status and message.
 */
package app.conversation.model;

import android.content.Context;

import app.im.conversation.AppGlobals;
import app.message.ChatActions;
import app.im.conversation.util.CallbackUtil;
import app.im.conversation.util.UserIdResolver;

import java.util.List;

final class InviteMemberCallback
    extends UserIdResolver.GetUserIdsCallback
{
    InviteMemberCallback(InviteMemberTask task)
    {
        super();

        owner = task;
    }

    @Override
    public final void gotResult(int status, String desc, List<Long> ids)
    {
        if (status == 0) {

            // Only the first id is used.
            long id = ids.get(0);

            Context context = AppGlobals.context;

            ChatActions.setGroupName(owner.owner.groupID, id, owner.thirdText,
                    CallbackUtil.generateId(), owner.callback);

        } else {
            CallbackUtil.notifyResult(owner.callback, status, desc);
        }
    }

    final InviteMemberTask owner;
}
