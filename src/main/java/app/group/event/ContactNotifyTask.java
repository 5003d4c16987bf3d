/*
 * Base for group tasks that report a contact change. Running the task starts a username lookup for
 * the event's operator, and ContactNotifyCallback then calls clearLocalData and posts the
 * notification.
 */
package app.group.event;

import app.im.client.notification.event.GroupEvent;
import app.im.client.util.UserInfoCache;

public abstract class ContactNotifyTask extends GroupTask {

    public ContactNotifyTask(GroupEvent event) {
        super(event);
    }

    /**
     * Called from ContactNotifyCallback.gotResult, before the notification is built.
     */
    protected abstract void clearLocalData();

    @Override
    protected final void runTask() {
        UserInfoCache.fetchUserInfo(event.getOperatorId(), new ContactNotifyCallback(this));
    }

}
