package app.notify.sync;

import app.callbacks.CallbackUtil;
import app.protocol.GroupEvent;
import app.store.EventStore;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class SyncTask {
	
	List<GroupEvent> tasks;
	
	SyncTask(List<GroupEvent> l) {
		tasks = l;
	}

	public abstract void run();
	
	public abstract void run(BasicCallback s);
	
	public final void finish(BasicCallback s, int code, String msg) {
		EventStore.getInstance().removeEvents(0, this.tasks);
		CallbackUtil.notifyResult(s, code, msg);
	}

}
