/*
 * Sends a type-23 request that carries the version string when it is not null. When the reply code
 * is 0 it stores JMessageClient.getSdkVersionString() through AccountManager, so the stored value
 * is the SDK's own version string, not the field. execute and onCancel do nothing.
 */
package app.group.sync;

import app.im.core.AccountManager;
import app.im.core.net.proto.SdkVersionRequest;
import app.im.data.format.bytes.StringUtils;
import app.im.data.format.json.annotation.Serialized;
import cn.jpush.im.android.api.JMessageClient;

public final class SdkVersionTask extends Operation {
    @Serialized
    String version;

    public SdkVersionTask(String str, long j, long j2) {
        // Operation gets j2 before j, the reverse of the constructor's parameter order.
        super(23, j2, j);
        version = str;
    }

    @Override
    final TypedValue createRequest(long ownerId, String str) {
        SdkVersionRequest.Builder builder = SdkVersionRequest.newBuilder();
        if (version != null) {
            builder.setVersion(StringUtils.toByteString(version));
        }
        return new TypedValue(23, 1, ownerId, str, builder.build());
    }

    @Override
    public final void execute() {
    }

    @Override
    public final void onResponse(TypedValue typedValue) {
        // Non-zero codes are ignored and leave the stored version unchanged.
        if (typedValue.extra.getCode() == 0) {
            AccountManager.setSdkVersion(JMessageClient.getSdkVersionString());
        }
    }

    @Override
    public final void onCancel(String str) {
    }
}
