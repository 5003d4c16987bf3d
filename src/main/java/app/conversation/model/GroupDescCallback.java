/*
 * Applies the pending description to the group only when the server reports status 0. It then
 * forwards the status and message to the caller's callback whether or not the call succeeded.
 */
package app.conversation.model;

import app.im.conversation.util.CallbackUtil;

import cn.jpush.im.api.BasicCallback;

final class GroupDescCallback
        extends BasicCallback
{
    GroupDescCallback(GroupEntity entity, String desc, BasicCallback callback)
    {
        super();

        owner = entity;
        content = desc;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc)
    {
        if (status == 0) {
            owner.setDescription(content);
        }

        CallbackUtil.notifyResult(callback, status, desc);
    }

    final BasicCallback callback;
    final GroupEntity owner;
    final String content;
}
