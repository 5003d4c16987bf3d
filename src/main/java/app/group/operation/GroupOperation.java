/*
 * Base for group operations; start sets the silent flag, then runs process and finish in that
 * order on the same event list.
 */
package app.group.operation;

import app.message.event.GroupEvent;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class GroupOperation {
    protected abstract void process(String data, List<GroupEvent> data2, int request);

    protected abstract void finish(List<GroupEvent> data, BasicCallback callback);

    boolean silent = false;

    public final void start(String appKey, List<GroupEvent> events, final int request, final boolean silent, final BasicCallback callback) {

        // Set first so that process and finish both see this call's value.
        this.silent = silent;
        process(appKey, events, request);
        finish(events, callback);
    }
}
