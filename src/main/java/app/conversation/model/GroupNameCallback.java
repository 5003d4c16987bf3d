/*
 * Applies the pending group name to the entity only when the server returns status 0. It then
 * forwards the status and message to the caller's callback in every case.
 */
package app.conversation.model;

import app.im.conversation.util.CallbackUtil;

import cn.jpush.im.api.BasicCallback;

final class GroupNameCallback
        extends BasicCallback
{
    GroupNameCallback(GroupEntity entity, String name, BasicCallback callback)
    {
        super();

        owner = entity;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void gotResult(int status, String desc)
    {
        if (status == 0) {
            owner.setName(name);
        }

        CallbackUtil.notifyResult(callback, status, desc);
    }

    final BasicCallback callback;
    final String name;
    final GroupEntity owner;
}
