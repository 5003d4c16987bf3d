/*
 * Resolves user ids and, when the lookup returns status 0 with at least one id, sends an ADD
 * member request for the first id into the owning group. Any other outcome is passed to the
 * caller's callback unchanged.
 */
package app.conversation.model;

import app.im.conversation.net.request.AddMemberRequest;
import app.im.conversation.util.CallbackUtil;
import app.im.conversation.util.UserIdResolver;

import cn.jpush.im.android.api.callback.RequestCallback;

import java.util.List;

final class AddMemberCallback
    extends UserIdResolver.GetUserIdsCallback
{
    AddMemberCallback(GroupEntity arg1, RequestCallback callback)
    {
        super();

        owner = arg1;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc, List<Long> ids)
    {
        // Only ids.get(0) is used. A status of 0 with an empty list still ends in
        // notifyResult(callback, 0, desc).
        if (status == 0 && ids != null && ids.size() > 0) {
            AddMemberRequest request = new AddMemberRequest(AddMemberRequest.Type.ADD,
                    owner.groupID, ids.get(0), callback, false);
            request.execute();
        } else {
            CallbackUtil.notifyResult(callback, status, desc);
        }
    }

    final RequestCallback callback;
    final GroupEntity owner;
}
