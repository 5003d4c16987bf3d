/*
 * Delivers one progress fraction to a progress callback, as a Callable run on the executor that
 * DownloadTask.onProgress chose. It dispatches only when the fraction exceeds the task's
 * lastProgress and then stores it, so a late, smaller value is dropped. Any throwable is logged
 * and call still returns null.
 */
package app.media.download;

import app.im.common.log.Logger;
import app.im.conversation.callbacks.CallbackHelper;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;

import java.util.concurrent.Callable;

final class ProgressUpdater implements Callable {
	private static final String[] strings = MediaDownloader.decode(new int[] { 44, 28, 46, 29, 96 },
		"", "", "");
	
	final double progress;
	final MediaDownloader.DownloadTask task;
	final ProgressUpdateCallback callback;

	ProgressUpdater(MediaDownloader.DownloadTask task, double progress,
			ProgressUpdateCallback callback) {
		this.task = task;
		this.progress = progress;
		this.callback = callback;
	}

	private Void updateProgress() {
		try {
			if (task.lastProgress < progress) {
				String msgStr = strings[0];
				CallbackHelper.dispatch(true, callback, 0, msgStr, new Object[] {progress});
				task.lastProgress = progress;
			}
		} catch (Throwable t) {
			Logger.error(strings[2], strings[1], t);
		}
		
        return null;
	}

	@Override
	public final Object call() {
		return updateProgress();
	}
}
