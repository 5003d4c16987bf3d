/*
 * Group task whose run step asks JMessageClient for the blacklist, passing a null callback, so
 * nothing here handles the result.
 */
package app.group.event;

import app.im.client.notification.event.GroupEvent;

import cn.jpush.im.android.api.JMessageClient;

public class BlacklistFetchTask extends GroupTask {
    public BlacklistFetchTask(GroupEvent task) {
        super(task);
    }

    @Override
    protected final void runTask() {
       JMessageClient.getBlacklist(null);
    }
}
