/*
 * Sends a type 11 member batch request for one group, carrying the member ID list and its size as
 * a count. A reply is handed to MemberBatchCallable, which updates the group cache, and then
 * Operation.ExecuteTask runs on the task's executor with the reply's status and message. execute
 * and onCancel report the fixed error codes 871201 and 871300 through reportError.
 */
package app.group.sync;

import app.sdk.common.concurrent.Task;
import app.sdk.im.network.proto.MemberBatchRequest;
import app.sdk.util.data.storage.annotation.Column;

import java.util.List;

public final class MemberBatchTask extends Operation {
    @Column
    long groupId;
    @Column
    List<Long> memberIds;

    public MemberBatchTask(long groupId, List<Long> memberIds, long to, long extra) {
        super(11, extra, to);
        this.groupId = groupId;
        this.memberIds = memberIds;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        MemberBatchRequest.Builder mgr = MemberBatchRequest.newBuilder();
        mgr.setGroupId(this.groupId);
        // memberIds must be non-null here. For three IDs, the count field is set to 3 and
        // addAllMemberIds adds the same three IDs.
        int size = memberIds.size();

        mgr.setCount(size);
        mgr.addAllMemberIds(this.memberIds);
        MemberBatchRequest m = mgr.build();
        return new TypedValue(11, 1, timestamp, deviceId, m);
    }

    @Override
    public final void execute() {
        // execute reports code 871201 with the fixed tag; SendMessageTask uses the same code when
        // it times out.
        reportError(871201, tag);
    }

    @Override
    public final void onResponse(TypedValue object) {
        int status = object.extra.getCode();
        String deviceId = object.extra.getMessage().toStringUtf8();
        // The callable runs first, and ExecuteTask follows once it finishes; both receive the same
        // status.
        Task.call(new MemberBatchCallable(this, status)).continueWith(
                new Operation.ExecuteTask(MemberBatchTask.this, status, deviceId), this.getExecutor());
    }

    @Override
    public final void onCancel(String s) {
        // A cancel reports 871300 and uses the caller's reason string as the message.
        reportError(871300, s);
    }

    private static final String tag;

    // XOR-decodes the string constant
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mod = index % 5;
            chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 23 : 84 : 58 : 58 : 82);
            index++;
        } while (chars.length > index);
        tag = new String(chars).intern();
    }
}
