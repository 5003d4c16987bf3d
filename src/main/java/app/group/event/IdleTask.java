/*
 * Group task whose run step does nothing.
 */
package app.group.event;

import app.im.client.notification.event.GroupEvent;

public final class IdleTask extends GroupTask {

    public IdleTask(GroupEvent event) {
        super(event);
    }

    @Override
    protected final void runTask() {
        // do nothing
    }
}
