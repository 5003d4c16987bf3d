/*
 * Group task that, when run, starts a NetworkTask bound to a ContactSyncCallback for this task;
 * the second constructor argument is passed as false.
 */
package app.group.event;

import app.im.client.network.request.NetworkTask;
import app.im.client.notification.event.GroupEvent;

public class ContactSyncTask extends GroupTask {

    public ContactSyncTask(GroupEvent event) {
        super(event);
    }

    @Override
    protected final void runTask() {
        NetworkTask friendsTask = new NetworkTask(new ContactSyncCallback(this), false);
        friendsTask.start();
    }
}
