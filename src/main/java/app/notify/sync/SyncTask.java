/*
 * Base for batch sync tasks: it holds the event batch and counts outstanding items. finish merges
 * the per-item results, then removes the events from EventStore and notifies the caller.
 */
package app.notify.sync;

import app.callbacks.CallbackUtil;
import app.protocol.GroupEvent;
import app.store.EventStore;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class SyncTask {
	
	List<GroupEvent> tasks;

	/** items still syncing: finish reports once, after the last, with the first failure if any */
	int pending;
	private int failCode;
	private String failMsg;
	
	SyncTask(List<GroupEvent> l) {
		tasks = l;
	}

	public abstract void run();
	
	public abstract void run(BasicCallback s);
	
	public final void finish(BasicCallback s, int code, String msg) {
		synchronized (this) {
			// Only the first failure is kept. For example, with pending 3 and codes 0, 5, 7, the
			// report carries 5.
			if (code != 0 && failCode == 0) {
				failCode = code;
				failMsg = msg;
			}
			// With an empty batch, pending starts at 0 and drops to -1, so one call reports
			// straight away.
			if (--pending > 0) {
				return;
			}
			if (failCode != 0) {
				code = failCode;
				msg = failMsg;
			}
		}
		// This runs outside the lock and removes the events whether or not any item failed.
		EventStore.getInstance().removeEvents(0, this.tasks);
		CallbackUtil.notifyResult(s, code, msg);
	}

}
