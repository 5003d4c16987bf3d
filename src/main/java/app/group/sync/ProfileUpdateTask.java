/*
 * Packs a group ID, a count and a nickname into a PageKey and sends it as a type 57 request. It
 * refuses to build a request whose encoded form exceeds 7 KB. The reply's status and message go
 * straight to reportError, and execute and onCancel report 871201 and 871300.
 */
package app.group.sync;

import app.cache.proto.PageKey;
import app.sdk.util.data.storage.annotation.Column;
import app.sdk.util.data.text.StringUtils;

public final class ProfileUpdateTask extends Operation {
    @Column
    long groupId;
    @Column
    int memberCount;
    @Column
    String nickname;

    public ProfileUpdateTask(long groupId, int count, String nickname, long to, long from) {
        super(57, from, to);
        this.groupId = groupId;
        this.memberCount = count;
        this.nickname = nickname;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        PageKey.Builder mcb = PageKey.newBuilder();
        mcb.setOffset(this.groupId);
        mcb.setCount(this.memberCount);
        // The nickname becomes the ByteString payload, while the offset and count fields carry the
        // group ID and member count.
        mcb.setPayload(StringUtils.toByteString(this.nickname));
        PageKey m = mcb.build();
        TypedValue t = new TypedValue(57, 1, timestamp, deviceId, m);

        // The limit is 7 * 1024 = 7168 bytes of the whole wrapper proto, not just the nickname. An
        // encoding of 7168 bytes passes, while 7169 bytes makes the method return null. The
        // wrapper is serialized here only to measure it.
        if(t.toProto().toByteArray().length > 7 * 1024) {
            return null;
        } else {
            return t;
        }
    }

    @Override
    public final void execute() {
        reportError(871201, tag);
    }

    @Override
    public final void onResponse(TypedValue object) {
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
            chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 3 : 11 : 102 : 78 : 18);
            index++;
        } while (chars.length > index);
        tag = new String(chars).intern();
    }
}
