/*
 * Defers an invite. call() starts resolving the app key list and the user name list to ids, then
 * returns null. InviteMemberCallback then reads the group, the new name in thirdText and the
 * callback from this task to finish the work.
 */
package app.conversation.model;

import app.im.conversation.util.UserIdResolver;

import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Callable;

final class InviteMemberTask
    implements Callable
{
    InviteMemberTask(GroupEntity entity, String appKeyList, String userNameList, String newName, BasicCallback callback)
    {
        owner = entity;
        firstText = appKeyList;
        secondText = userNameList;
        thirdText = newName;
        this.callback = callback;
    }

    @Override
    public final Object call()
    {
        InviteMemberCallback result = new InviteMemberCallback(this);
        UserIdResolver.fetchUserIds(firstText, secondText, result);

        return null;
    }

    final BasicCallback callback;
    final GroupEntity owner;
    final String firstText;
    final String secondText;
    final String thirdText;
}
