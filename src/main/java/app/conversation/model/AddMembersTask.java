/*
 * Defers an add-members operation. call() starts resolving the two text arguments to user ids and
 * returns null. AddMembersCallback then reads this task's group, notify flag and callback to
 * finish the work and report the result.
 */
package app.conversation.model;

import app.im.conversation.util.UserIdResolver;

import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Callable;

final class AddMembersTask
    implements Callable
{
    AddMembersTask(GroupEntity entity, String id1, String id2, BasicCallback callback, boolean notify)
    {
        owner = entity;
        firstText = id1;
        secondText = id2;
        this.callback = callback;
        this.notify = notify;
    }

    @Override
    public final Object call()
    {
        AddMembersCallback result = new AddMembersCallback(this);
        UserIdResolver.fetchUserIds(firstText, secondText, result);

        return null;
    }

    final BasicCallback callback;
    final boolean notify;
    final GroupEntity owner;
    final String firstText;
    final String secondText;
}
