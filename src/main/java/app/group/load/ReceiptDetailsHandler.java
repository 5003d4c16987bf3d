/*
 * Callback run once user info for every receipt user id has been fetched. On status 0 it builds
 * one ReceiptDetails per receipt entry, turning its read and unread id lists into user objects
 * from UserInfoCache; any other status passes null details. Either way the result goes to the
 * task's callback.
 */
package app.group.load;

import app.sdk.im.cache.UserInfoCache;
import app.sdk.im.helper.FeatureFlags;
import app.sdk.im.helper.UserInfoFetcher;

import cn.jpush.im.android.api.callback.GetReceiptDetailsCallback;

import java.util.ArrayList;
import java.util.List;

class ReceiptDetailsHandler extends UserInfoFetcher.GetUsernamesCallback {
    final ReceiptDetailsTask outer;
    final List receipts;

    ReceiptDetailsHandler(ReceiptDetailsTask task, List receipts) {
        this.outer = task;
        this.receipts = receipts;
    }

    @Override
    public void gotResult(int status, String desc, List<String> result) {
        List details;
        if (status != 0) {
            details = null;
        } else {
            details = new ArrayList();
            for (ReceiptDetailsTask.ReceiptEntry r : (List<ReceiptDetailsTask.ReceiptEntry>) this.receipts) {
                details.add(new GetReceiptDetailsCallback.ReceiptDetails(r.msgId, UserInfoCache.getInstance().getUsers(r.readList), UserInfoCache.getInstance().getUsers(r.unreadList)));
            }
        }
        FeatureFlags.dispatchReceiptDetails(this.outer.callback, status, desc, details);
    }
}
