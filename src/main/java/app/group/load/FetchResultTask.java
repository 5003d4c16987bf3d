/*
 * Callable that runs a request task's execute(false) on the calling thread and returns the
 * response that execute stored.
 */
package app.group.load;

import app.sdk.network.http.response.ApiResponse;

import java.util.concurrent.Callable;

class FetchResultTask implements Callable<ApiResponse> {
    final BaseRequestTask task;

    FetchResultTask(BaseRequestTask task) {
        this.task = task;
    }

    @Override
    public ApiResponse call() {
        this.task.execute(false);
        return this.task.result;
    }
}
