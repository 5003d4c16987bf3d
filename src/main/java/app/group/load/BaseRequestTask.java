/*
 * Base for HTTP request tasks that fetch an ApiResponse, sort it by status and report through
 * onSuccess/onBytes or onFailure hooks that subclasses override. start and startAsync hand execute
 * to a task; execute checks the cancel signal, calls fetch, then passes the result to onResponse.
 * onResponse and shouldRetry send null responses, 5xx and 401 back through retry, which sleeps
 * with exponential backoff and calls execute again on the same thread, so retries block that
 * thread. The static refreshing flag is shared by all tasks: while it is set, an unforced execute
 * defers through retry instead of fetching, and a 401 starts a token refresh only when the flag is
 * clear.
 */
package app.group.load;

import android.text.TextUtils;

import app.sdk.common.concurrent.ExecutorFactory;
import app.sdk.common.concurrent.Task;
import app.sdk.common.log.Logger;
import app.sdk.common.util.CancelSignal;
import app.sdk.network.http.client.MediaUploader;
import app.sdk.network.http.response.ApiResponse;

import app.sdk.im.AccountManager;

import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRequestTask {
    public static final String TAG;
    private static final String[] strings;
    /**
     * One executor shared by every task instance; start submits its TaskCallable here.
     */
    public static final ExecutorService executor = ExecutorFactory.newExecutor();
    /**
     * Shared by all subclasses; set when a 401 starts a token refresh, and read by execute to
     * decide whether to defer.
     */
    protected static AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * When true, start blocks the calling thread until the submitted task finishes.
     */
    protected boolean async = false;
    protected BasicCallback callback = null;
    protected MediaUploader client = new MediaUploader(AccountManager.getAppKey());
    /**
     * Checked in start, execute and retry; a cancelled signal turns each of them into
     * onFailure(871327).
     */
    private CancelSignal canceller;
    /**
     * Assigned by start or startAsync and read through getFuture.
     */
    protected Task<ApiResponse> future;
    /**
     * Last response from fetch, set by execute and returned by FetchResultTask.call.
     */
    ApiResponse result;
    /**
     * The null, 5xx and 401 paths stop retrying once this reaches 3, and retry uses it as the
     * backoff exponent.
     */
    protected int retryCount = 0;

    // Decodes the tag and the string table.
    static {
        String urlContent = "";
        String[] tmp = new String[8];
        // mask picks where each decoded piece goes: starting at 7, the first piece becomes TAG,
        // mask -1 (the default case) then stores slot 0, and cases 0 to 6 fill slots 1 to 7, with
        // case 6 ending the loop.
        int mask = 7;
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
                        // Each char is XORed with one of five key values chosen by its index
                        // modulo 5.
                        chars[pos] = (char) (c ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 5 : 104 : 15 : 61 : 54));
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
                            decoded = tmp;
                            break decode;
                        case 7:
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
        TAG = tag;
        strings = decoded;
    }

    protected BaseRequestTask(BasicCallback callback, boolean async2) {
        this(callback, null, async2);
    }

    /**
     * A null canceller is replaced by a TaskCancelChecker bound to this task, so canceller is set
     * on every instance.
     */
    protected BaseRequestTask(BasicCallback callback, CancelSignal canceller2, boolean async2) {
        this.callback = callback;
        if (canceller2 == null) {
            canceller2 = new TaskCancelChecker(this);
        }
        this.canceller = canceller2;
        this.async = async2;
    }

    /**
     * A null response is retried with backoff up to three times before failing with 871102. A 2xx
     * calls onSuccess with the body and then onBytes with the raw bytes, and a 3xx fails with
     * 871103. For other codes the error detail's code and message win if present. Otherwise a
     * negative code fails with that code and the body, and any other code maps to 871104. Example:
     * a 404 without an error body reports 871104.
     */
    protected void onResponse(ApiResponse resp) {
        String desc;
        int status;
        if (resp == null) {
            if (this.retryCount < 3) {
                retry(this, true, false);
                return;
            }
            status = 871102;
            desc = strings[5];
        } else {
            String str = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append(strings[7]);
            sb.append(resp.code);
            sb.append(strings[4]);
            sb.append(resp.body);
            Logger.d(str, sb.toString());
            // When shouldRetry returns true it has already run the blocking retry, and the nested
            // execute reports the outcome, so this call must not report again.
            if (!shouldRetry(resp)) {
                if (resp.code < 200 || resp.code >= 300) {
                    if (resp.code < 300 || resp.code >= 400) {
                        ApiResponse.ErrorBody eb = resp.error;
                        ApiResponse.ErrorDetail ed;
                        if (eb != null && (ed = eb.detail) != null) {
                            status = ed.code;
                            desc = ed.message;
                        } else {
                            status = resp.code;
                            if (status < 0) {
                                desc = resp.body;
                            } else {
                                status = 871104;
                                desc = strings[6];
                            }
                        }
                    } else {
                        status = 871103;
                        desc = strings[3];
                    }
                } else {
                    onSuccess(resp.body);
                    onBytes(resp.rawBytes);
                    return;
                }
            } else {
                return;
            }
        }
        onFailure(status, desc);
    }

    /**
     * Empty hooks; subclasses override onFailure and onSuccess to parse results and notify the
     * callback.
     */
    protected void onFailure(int status, String desc) {
    }

    protected void onSuccess(String response) {
    }

    protected void onBytes(byte[] bytes) {
    }

    /**
     * A cancelled task reports 871327 and gets its future from Task.ofValue(null), so getFuture
     * returns a task rather than null. Otherwise the work runs on the shared executor. If async is
     * set the caller waits for it, and an interrupt only ends the wait.
     */
    public final void start() {
        if (this.canceller.isCancelled()) {
            onFailure(871327, strings[0]);
            this.future = Task.ofValue(null);
            return;
        }
        this.future = Task.ofCallable(new TaskCallable(this), executor);
        if (this.async) {
            try {
                this.future.waitForCompletion();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses Task.ofCallableDefault instead of the shared executor; FetchResultTask runs
     * execute(false) and yields result.
     */
    public final void startAsync() {
        this.future = Task.ofCallableDefault(new FetchResultTask(this));
    }

    /**
     * A forced call (async2 true) or a clear refreshing flag runs fetch and onResponse now.
     * Otherwise, while a refresh is marked as running, the call logs and defers through retry
     * without raising retryCount, so it waits 2^retryCount seconds (1 s at count 0) and checks
     * again. Exceptions from fetch or the hooks are printed and not rethrown.
     */
    public final void execute(Boolean async2) {
        if (this.canceller.isCancelled()) {
            onFailure(871327, strings[0]);
            return;
        }
        try {
            if (async2.booleanValue() || !refreshing.get()) {
                String str = TAG;
                StringBuilder sb = new StringBuilder();
                sb.append(this);
                sb.append(strings[1]);
                sb.append(AccountManager.getAppKey());
                Logger.d(str, sb.toString());
                this.result = fetch();
                onResponse(this.result);
                return;
            }
            Logger.d(TAG, strings[2]);
            retry(this, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized read of the task last assigned by start or startAsync.
     */
    public synchronized Task<ApiResponse> getFuture() {
        return this.future;
    }

    // Schedules a retry on server errors and, after a token refresh, on 401.
    private boolean shouldRetry(ApiResponse resp) {
        // With no logged-in user (id 0) nothing is retried and onResponse classifies the response
        // as it is.
        if (0 == AccountManager.getUserId()) {
            return false;
        }
        // Server errors retry while retryCount < 3. Each retry increments first, so the waits are
        // 2, 4 and 8 seconds.
        if (resp.code >= 500 && this.retryCount < 3) {
            retry(this, true, false);
            return true;
        } else if (401 != resp.code || this.retryCount >= 3) {
            return false;
        } else {
            // Only a task that finds refreshing clear runs the token refresh, synchronously on
            // this thread. Others go straight to the retry, which re-executes unforced and so
            // keeps deferring while the flag stays set.
            if (!refreshing.get()) {
                refreshing.set(true);
                // The refresh task is given this task's canceller and no callback.
                TokenRefreshTask tokenRefresh = new TokenRefreshTask(null, this.canceller, false);
                try {
                    tokenRefresh.onResponse(tokenRefresh.fetch());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            retry(this, true, false);
            return true;
        }
    }

    /**
     * Base check shared by subclass fetches: null means the app key is set and the subclass should
     * send its request, while an empty key yields a 401 response built locally.
     */
    protected ApiResponse fetch() throws InterruptedException {
        if (!TextUtils.isEmpty(AccountManager.getAppKey())) {
            return null;
        }
        ApiResponse rs = new ApiResponse();
        rs.code = 401;
        return rs;
    }

    // Waits 2^retryCount seconds before running the task again.
    void retry(BaseRequestTask task, boolean inc, boolean forceExecute) {
        // A cancel that happens during the backoff is not seen here; the following execute checks
        // again.
        if (this.canceller.isCancelled()) {
            onFailure(871327, strings[0]);
            return;
        }
        // inc is false on the deferral path in execute, so waiting on a refresh does not use up
        // retries.
        if (inc) {
            task.retryCount++;
        }
        try {
            // Example: retryCount 2 gives 2^2 * 1000 = 4000 ms. An interrupt only cuts the sleep
            // short; the task still re-executes.
            Thread.sleep((long) (Math.pow(2.0d, (double) task.retryCount) * 1000.0d));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // forceExecute true would bypass the refreshing check in execute; every call in this class
        // passes false.
        task.execute(Boolean.valueOf(forceExecute));
    }
}
