/*
 * Group task whose run step asks JMessageClient for the blocked groups list, passing a null
 * callback, so nothing here handles the reply.
 */
package app.group.event;

import app.im.client.notification.event.GroupEvent;

import cn.jpush.im.android.api.JMessageClient;

public class BlockedGroupsFetchTask extends GroupTask{
    public BlockedGroupsFetchTask(GroupEvent task) {
        super(task);
    }

    @Override
    protected final void runTask() {
        JMessageClient.getBlockedGroupsList(null);
    }
}
