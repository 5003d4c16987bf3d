/*
 * A CancelSignal for a BaseRequestTask whose isCancelled always returns false, so it never reports
 * cancellation.
 */
package app.group.load;

import app.core.util.CancelSignal;

class TaskCancelChecker implements CancelSignal
{
	final BaseRequestTask task;
	TaskCancelChecker(BaseRequestTask task)
	{
		this.task=task;
	}
	
	@Override
	public boolean isCancelled()
	{
		return false;
	}
	
}
