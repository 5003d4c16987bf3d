/*
 * Sends a type 92 request whose single value is the group ID and whose value list holds the member
 * IDs. The reply's status code and UTF-8 message go straight to reportError, with no cache update.
 * Unlike the other member tasks, this constructor takes from before to, and both fields are
 * private.
 */
package app.group.sync;

import app.cache.proto.ValueList;
import app.sdk.util.data.storage.annotation.Column;

import java.util.Collection;

public final class MemberCollectionTask extends Operation {
    @Column
    private long groupId;
    @Column
    private Collection<Long> memberIds;

    /**
     * from and to are passed to super in the order received, the same slots the other tasks fill
     * with extra and to.
     */
    public MemberCollectionTask(long groupId, Collection<Long> memberIds, long from, long to) {
        super(92, from, to);
        this.groupId = groupId;
        this.memberIds = memberIds;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        ValueList.Builder mbb = ValueList.newBuilder();
        mbb.setValue(this.groupId);
        mbb.addAllValues(this.memberIds);
        ValueList m = mbb.build();

        return new TypedValue(92, 1, timestamp, deviceId, m);
    }

    @Override
    public final void execute() {
        reportError(871201, tag);
    }

    @Override
    public final void onResponse(TypedValue object) {
        // A reply of any status goes through reportError, so status 0 is reported the same way as
        // a failure code.
        reportError(object.extra.getCode(), object.extra.getMessage().toStringUtf8());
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
            chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 86 : 85 : 115 : 73 : 43);
            index++;
        } while (chars.length > index);
        tag = new String(chars).intern();
    }
}
