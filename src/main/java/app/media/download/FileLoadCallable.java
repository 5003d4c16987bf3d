/*
 * Runs the load step for one upload path and queues the follow-up work. The file returned by
 * UploadManager.loadFile goes, with the same path and overwrite flag, to a FileTask on the owning
 * manager's executor. call always returns null.
 */
package app.media.download;

import app.sdk.extra.thread.pool.TaskRunner;
import app.sdk.im.util.FeatureFlags;

import java.io.File;
import java.util.concurrent.Callable;

final class FileLoadCallable implements Callable<Object> {
   final UploadManager owner;
   final String path;
   final boolean overwrite;

   FileLoadCallable(UploadManager manager, String path, boolean overwrite) {
      this.owner = manager;
      this.path = path;
      this.overwrite = overwrite;
   }

   @Override
   public final Object call() {
      File file = UploadManager.loadFile(this.path, this.overwrite);
      FeatureFlags.load();
      TaskRunner.execute(this.owner.executor, this.owner.new FileTask(file, this.path, this.overwrite));
      return null;
   }
}
