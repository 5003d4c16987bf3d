/*
 * Requests read-receipt details for a list of message ids by POSTing them as JSON, relying on
 * BaseRequestTask for execution, retries and status mapping. A successful reply is parsed into
 * ReceiptEntry records. Their read and unread user ids are merged into one set and fetched through
 * UserInfoFetcher, and ReceiptDetailsHandler then resolves them from the cache and reports to the
 * callback. Failures are logged and sent to the callback through FeatureFlags.dispatchError.
 */
package app.group.load;

import app.sdk.common.log.Logger;
import app.sdk.common.util.JsonUtil;
import app.sdk.im.AccountManager;
import app.sdk.im.AppGlobals;
import app.sdk.im.helper.FeatureFlags;
import app.sdk.im.helper.SqlUtil;
import app.sdk.im.helper.UserInfoFetcher;
import app.sdk.network.http.response.ApiResponse;
import app.sdk.network.http.response.NetworkException;
import app.sdk.network.http.response.ResponseException;
import app.sdk.thirdparty.json.binding.annotation.JsonField;
import app.sdk.thirdparty.json.binding.annotation.JsonKey;

import cn.jpush.im.android.api.callback.GetReceiptDetailsCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReceiptDetailsTask extends BaseRequestTask {
    private static final String[] strings4;
    private static final String TAG2;
    /**
     * Sent as the JSON request body; it is not checked for null or empty here.
     */
    private List<Long> messageIds;

    public ReceiptDetailsTask(List<Long> messageIds, GetReceiptDetailsCallback callback, boolean async) {
        super(callback, async);
        this.messageIds = messageIds;
    }

    /**
     * The endpoint path is fixed rather than per user; the user id is checked only so that a
     * logged-out state yields no URL.
     */
    private String buildUrl() {
        if (AccountManager.getUserId() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppGlobals.baseUrl);
            sb.append(strings4[3]);
            return sb.toString();
        }
        return null;
    }

    @Override
    protected ApiResponse fetch() throws InterruptedException {
        // Non-null means the base check produced the local 401 for a missing app key.
        ApiResponse resp = super.fetch();
        if (resp != null) {
            return resp;
        }
        String url = buildUrl();
        if (url != null) {
            String id = SqlUtil.makeKey(String.valueOf(AccountManager.getUserId()), AccountManager.getAppKey());
            ApiResponse apiResponse = null;
            try {
                // The body is the JSON form of messageIds, sent with the key built from the user
                // id and app key.
                apiResponse = this.client.post(url, JsonUtil.toJson(this.messageIds), id);
            } catch (ResponseException e) {
                // Error responses are kept so onResponse can act on their status code.
                apiResponse = e.getResponse();
            } catch (NetworkException nex) {
                // a null response is retried by onResponse
            }
            return apiResponse;
        }
        // A null result makes onResponse retry up to three times and then fail with 871102.
        Logger.d(TAG2, strings4[2]);
        return null;
    }

    /**
     * One receipt per message: msgId plus the user-id lists bound from read_list and unread_list.
     */
    class ReceiptEntry {
        @JsonField
        long msgId;
        @JsonField
        @JsonKey("read_list")
        List<Long> readList;
        @JsonField
        @JsonKey("unread_list")
        List<Long> unreadList;
    }

    @Override
    protected void onFailure(int status, String desc) {
        super.onFailure(status, desc);
        StringBuilder sb = new StringBuilder();
        sb.append(strings4[0]);
        sb.append(status);
        sb.append(strings4[1]);
        sb.append(desc);
        Logger.d(TAG2, sb.toString());
        FeatureFlags.dispatchError(this.callback, status, desc);
    }

    @Override
    protected void onSuccess(String response) {
        super.onSuccess(response);
        // On parse failure the raw response body, not a fixed message, is passed as the 871300
        // description.
        List receipts = JsonUtil.parse(response, new ItemListType(this));
        if (receipts == null) {
            FeatureFlags.dispatchError(this.callback, 871300, response);
            return;
        }
        // A set merges ids that appear in several receipts, so each user is fetched once. For
        // example, user 7 in both lists of two messages is requested once.
        Set<Long> uids = new HashSet<>();
        for (ReceiptEntry r : (List<ReceiptEntry>) receipts) {
            // Missing lists become empty, so addAll below gets no null and the handler always
            // passes lists to getUsers.
            if (r.readList == null) {
                r.readList = new ArrayList<Long>();
            }
            if (r.unreadList == null) {
                r.unreadList = new ArrayList<Long>();
            }
            uids.addAll(r.readList);
            uids.addAll(r.unreadList);
        }
        // The callback is notified from ReceiptDetailsHandler once the user fetch reports back,
        // not from this method.
        UserInfoFetcher.fetchUserInfos(uids, new ReceiptDetailsHandler(this, receipts));
    }

    // Decodes the string table.
    static {
        String urlContent = "";
        String[] tmp = new String[4];
        // mask starts at -1, so the default case stores slot 0 and cases 0 to 2 fill slots 1 to 3.
        // Case 2 ends the loop with four entries and no tag.
        int mask = -1;
        int idx = 0;
        String[] decoded;
        decode:
        while (true) {
            char[] chars = urlContent.toCharArray();
            int length = chars.length;
            int pos;
            boolean xorPending;
            if (length <= 1) {
                pos = 0;
                xorPending = true;
            } else {
                pos = 0;
                xorPending = false;
            }
            while (true) {
                if (xorPending) {
                    int keyIndex = pos;
                    while (true) {
                        char c = chars[pos];
                        int k = keyIndex % 5;
                        chars[pos] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 82 : 23 : 92 : 81 : 54));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    xorPending = false;
                    continue;
                }
                if (length <= pos) {
                    String des = new String(chars).intern();
                    switch (mask) {
                        case 0:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 1;
                            idx = 2;
                            continue decode;
                        case 1:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 2;
                            idx = 3;
                            continue decode;
                        case 2:
                            tmp[idx] = des;
                            decoded = tmp;
                            break decode;
                        default:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 0;
                            idx = 1;
                            continue decode;
                    }
                }
                xorPending = true;
            }
        }
        strings4 = decoded;
        // The log tag is the class's simple name rather than a table entry.
        TAG2 = ReceiptDetailsTask.class.getSimpleName();
    }
}
