/*
 * Runs a BaseRequestTask synchronously on the calling thread through execute(false) and returns
 * the task's result field as the call value.
 */
package app.group.load;

import app.net.http.HttpResponse;

import java.util.concurrent.Callable;

class TaskCallable implements Callable<HttpResponse>
{
	final BaseRequestTask task;
	TaskCallable(BaseRequestTask task)
	{
		this.task=task;
	}

	@Override
	public HttpResponse call()
	{
		task.execute(false);

		return task.result;
	}
	
}
