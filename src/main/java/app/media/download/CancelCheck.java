/*
 * Adapts a MediaDownloader into a CancelSignal, reporting the downloader's cancelled field each
 * time isCancelled is queried.
 */
package app.media.download;

import app.im.base.task.CancelSignal;

final class CancelCheck implements CancelSignal {
  final MediaDownloader request;

  CancelCheck(MediaDownloader request) {
    this.request = request;
  }

  @Override
  public final boolean isCancelled() {
    return this.request.cancelled;
  }
}
