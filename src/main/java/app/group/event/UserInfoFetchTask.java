/*
 * Group task that fetches the current user's info by username through JMessageClient, and
 * MyInfoCallback posts the result as a MyInfoUpdatedEvent.
 */
package app.group.event;

import app.im.client.AccountManager;
import app.im.client.notification.event.GroupEvent;

import cn.jpush.im.android.api.JMessageClient;

public final class UserInfoFetchTask extends GroupTask {

    public UserInfoFetchTask(GroupEvent task) {
        super(task);
    }

    @Override
    protected final void runTask() {
        JMessageClient.getUserInfo(AccountManager.getCurrentUsername(), new MyInfoCallback(this));
    }

}
