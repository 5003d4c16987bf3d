/*
 * Sends the group ID and member IDs as a type 81 PageIdList. On a reply, it runs
 * MemberListCallable to save the members, and then Operation.ExecuteTask receives the reply's
 * status and message on the task's executor. execute and onCancel report 871201 and 871300.
 */
package app.group.sync;

import app.sdk.common.concurrent.Task;
import app.cache.proto.PageIdList;
import app.sdk.util.data.storage.annotation.Column;

import java.util.List;

public final class MemberListTask extends Operation {
    @Column
    long groupId;
    @Column
    List<Long> memberIds;

    public MemberListTask(long groupId, List<Long> memberIds, long to, long extra) {
        super(81, extra, to);
        this.groupId = groupId;
        this.memberIds = memberIds;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        PageIdList.Builder il = PageIdList.newBuilder();
        // The group ID travels in the offset field of PageIdList. MemberListCallable reads groupId
        // from this task, not from the reply.
        il.setOffset(this.groupId);
        il.addAllIds(this.memberIds);
        PageIdList p = il.build();

        return new TypedValue(81, 1, timestamp, deviceId, p);
    }

    @Override
    public final void execute() {
        reportError(871201, tag);
    }

    @Override
    public final void onResponse(TypedValue object) {
        // The callable gets the whole reply, while ExecuteTask gets the code and UTF-8 message
        // extracted here, so both see the same status.
        Task.call(new MemberListCallable(this, object)).continueWith(new Operation.ExecuteTask(this, object.extra.getCode(), object.extra.getMessage().toStringUtf8()), getExecutor());
    }

    @Override
    public final void onCancel(String s) {
        reportError(871300, s);
    }

    private static final String tag;

    // XOR-decodes the string constant
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mod = index % 5;
            chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 91 : 35 : 25 : 69 : 9);
            index++;
        } while (chars.length > index);
        tag = new String(chars).intern();
    }
}
