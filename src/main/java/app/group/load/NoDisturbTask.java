/*
 * Fetches the logged-in user's no-disturb settings with a GET and rewrites local state from the
 * reply. Muted flags in UserInfoCache are cleared, returned users and groups are marked no-disturb
 * and cached, and the list version is stored in AccountManager. Fetching, retries and status
 * mapping come from BaseRequestTask; this class supplies the URL, request, parsing and callback
 * dispatch. The constructor used decides what the callback receives: the user and group lists, or
 * only the version number.
 */
package app.group.load;

import app.sdk.common.log.Logger;
import app.sdk.common.util.JsonUtil;
import app.sdk.im.AccountManager;
import app.sdk.im.AppGlobals;
import app.sdk.im.cache.GroupCache;
import app.sdk.im.cache.UserInfoCache;
import app.sdk.im.helper.FeatureFlags;
import app.sdk.im.helper.SqlUtil;
import app.sdk.im.model.GroupInfo2;
import app.sdk.im.model.UserInfo2;
import app.sdk.network.http.response.ApiResponse;
import app.sdk.network.http.response.NetworkException;
import app.sdk.network.http.response.ResponseException;
import app.sdk.thirdparty.json.binding.annotation.JsonField;

import cn.jpush.im.android.api.callback.GetNoDisurbListCallback;
import cn.jpush.im.android.api.callback.IntegerCallback;

import java.util.List;

public class NoDisturbTask extends BaseRequestTask {
    private static final String TAG3;
    private static final String[] strings5;
    /**
     * Set only by the IntegerCallback constructor; onSuccess then reports the version instead of
     * the lists.
     */
    private boolean useCount = false;

    public NoDisturbTask(GetNoDisurbListCallback callback, boolean async) {
        super(callback, async);
        this.useCount = false;
    }

    public NoDisturbTask(IntegerCallback callback, boolean async) {
        super(callback, async);
        this.useCount = true;
    }

    /**
     * Passes a null callback, so the task's effect is the cache and version updates made in
     * onSuccess.
     */
    public NoDisturbTask(boolean async) {
        super(null, async);
    }

    /**
     * The user id is placed between two table entries in the path. With no logged-in user (id 0)
     * there is no URL, and fetch returns null.
     */
    private String buildUrl() {
        long uid = AccountManager.getUserId();
        if (0 != uid) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppGlobals.baseUrl);
            sb.append(strings5[7]);
            sb.append(uid);
            sb.append(strings5[8]);
            return sb.toString();
        }
        return null;
    }

    @Override
    protected ApiResponse fetch() throws InterruptedException {
        // A non-null base result is the local 401 for a missing app key, and it is returned
        // without sending anything.
        ApiResponse resp = super.fetch();
        if (resp != null) {
            return resp;
        }
        String url = buildUrl();
        if (url != null) {
            // Key built from the user id and app key with SqlUtil.makeKey, sent with the GET.
            String id = SqlUtil.makeKey(String.valueOf(AccountManager.getUserId()), AccountManager.getAppKey());
            ApiResponse apiResponse = null;
            try {
                apiResponse = this.client.get(url, id);
            } catch (ResponseException e) {
                // An HTTP error still carries a response, so onResponse can classify its status
                // code or retry on 5xx and 401.
                apiResponse = e.getResponse();
            } catch (NetworkException nex) {
                // a null response is retried by onResponse
            }
            return apiResponse;
        }
        // With no user the null result goes to onResponse, which retries up to three times and
        // then fails with 871102.
        Logger.d(TAG3, strings5[0]);
        return null;
    }

    @Override
    protected void onFailure(int status, String desc) {
        super.onFailure(status, desc);
        String str = TAG3;
        StringBuilder sb = new StringBuilder();
        sb.append(strings5[6]);
        sb.append(status);
        sb.append(strings5[5]);
        sb.append(desc);
        Logger.d(str, sb.toString());
        FeatureFlags.dispatchError(this.callback, status, desc);
    }

    @Override
    protected void onSuccess(String response) {
        super.onSuccess(response);
        String str = TAG3;
        StringBuilder sb = new StringBuilder();
        sb.append(strings5[1]);
        sb.append(response);
        Logger.d(str, sb.toString());
        // A parse failure is reported as 871300 before any cache is cleared, so local state stays
        // as it was.
        NoDisturbResult nd = JsonUtil.parse(response, new NoDisturbParser(this));
        if (nd == null) {
            Logger.w(TAG3, strings5[3]);
            FeatureFlags.dispatchError(this.callback, 871300, strings5[3]);
            return;
        }
        UserInfoCache uc = UserInfoCache.getInstance();
        // Muted flags are cleared first so users missing from the new list lose no-disturb;
        // returned users are then flagged 1 and written back in one updateUsers call.
        uc.clearAllMuted();
        List<UserInfo2> uids = null;
        // When items is absent, uids stays null and is passed to the list callback as null.
        if (nd.getItems() != null) {
            uids = nd.getItems();
            for (UserInfo2 ui : uids) {
                ui.setNoDisturb(1);
            }
            uc.updateUsers(uids, true, false, true, false);
        }
        // Cleared even when the reply has no group list.
        AppGlobals.ContentStore.clear();
        List disturbGids = null;
        if (nd.getDisturbList() != null) {
            disturbGids = nd.getDisturbList();
            // Each returned group is flagged 1 and written to GroupCache one at a time.
            for (GroupInfo2 gi : nd.getDisturbList()) {
                gi.setNoDisturb(1);
                GroupCache.getInstance().updateGroup(gi, true, false);
            }
        }
        // Stored before the callback fires, so a callback that reads AccountManager sees the new
        // version.
        int version = nd.getVersion();
        AccountManager.setDisturbVersion(version);
        String str2 = TAG3;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(strings5[2]);
        sb2.append(version);
        Logger.d(str2, sb2.toString());
        // Status 0 marks success. The list form passes uids and disturbGids (either may be null);
        // the count form passes the version boxed as an Integer.
        if (!this.useCount) {
            FeatureFlags.dispatchNoDisturb(this.callback, 0, strings5[4], uids, disturbGids);
        } else {
            FeatureFlags.dispatchNoDisturb(this.callback, 0, strings5[4], Integer.valueOf(version));
        }
    }

    class NoDisturbResult {
        @JsonField
        private List<GroupInfo2> disturbList;
        @JsonField
        private List<UserInfo2> items;
        @JsonField
        private int version;

        public int getVersion() {
            return this.version;
        }

        public List<GroupInfo2> getDisturbList() {
            return this.disturbList;
        }

        public List<UserInfo2> getItems() {
            return this.items;
        }
    }

    // Decodes the tag and the string table.
    static {
        String urlContent = "";
        String[] tmp = new String[9];
        // Starting at mask 8, the first piece becomes TAG3, then the default case fills slot 0 and
        // cases 0 to 7 fill slots 1 to 8. Case 7 ends the loop with nine entries.
        int mask = 8;
        int idx = 0;
        String tag = null;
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
                        // Same index-modulo-5 XOR as BaseRequestTask, with a different set of key
                        // values.
                        chars[pos] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 15 : 3 : 50 : 4 : 87));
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
                            urlContent = "";
                            mask = 3;
                            idx = 4;
                            continue decode;
                        case 3:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 4;
                            idx = 5;
                            continue decode;
                        case 4:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 5;
                            idx = 6;
                            continue decode;
                        case 5:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 6;
                            idx = 7;
                            continue decode;
                        case 6:
                            tmp[idx] = des;
                            urlContent = "";
                            mask = 7;
                            idx = 8;
                            continue decode;
                        case 7:
                            tmp[idx] = des;
                            decoded = tmp;
                            break decode;
                        case 8:
                            tag = des;
                            mask = -1;
                            urlContent = "";
                            continue decode;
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
        TAG3 = tag;
        strings5 = decoded;
    }
}
