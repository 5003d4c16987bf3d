/*
 * A cancel signal whose isCancelled always returns false, and MediaUploadTask.prepare uses it when
 * the caller passes none.
 */
package app.media.download;

import app.sdk.base.task.CancelSignal;

final class NeverCancelled implements CancelSignal {
   final MediaUploadTask owner;

   NeverCancelled(MediaUploadTask task) {
      this.owner = task;
   }

   @Override
   public final boolean isCancelled() {
      return false;
   }
}
