/*
 * Defers an ownership transfer. call() starts resolving the two text arguments to user ids and
 * returns null. TransferOwnerCallback then uses this task's group and callback to complete the
 * transfer.
 */
package app.conversation.model;

import app.im.conversation.util.UserIdResolver;

import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Callable;

final class TransferOwnerTask
        implements Callable
{
    TransferOwnerTask(GroupEntity entity, String id1, String id2, BasicCallback callback)
    {
        owner = entity;
        firstText = id1;
        secondText = id2;
        this.callback = callback;
    }

    @Override
    public final Object call()
    {
        TransferOwnerCallback result = new TransferOwnerCallback(this);
        UserIdResolver.fetchUserIds(firstText, secondText, result);

        return null;
    }

    final BasicCallback callback;
    final GroupEntity owner;
    final String firstText;
    final String secondText;
}
