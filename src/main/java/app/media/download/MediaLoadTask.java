/*
 * Runs one media download as a Callable that an executor can submit. call initialises CallbackUtil
 * and then passes the path and the DownloadTask callback to MediaUploader.download. It returns
 * null, so any outcome reaches the caller through the callback.
 */
package app.media.download;

import app.im.chat.util.CallbackUtil;

import app.im.transfer.file.client.MediaUploader;

import java.util.concurrent.Callable;

final class MediaLoadTask implements Callable<Object> {
  final MediaDownloader owner;
  final String path;
  final MediaDownloader.DownloadTask callback;

  @Override
  public final Object call() {
    // CallbackUtil.init runs first, on whichever thread executes call, before the download begins.
    CallbackUtil.init();
    MediaUploader.download(this.path, this.callback);
    return null;
  }

  MediaLoadTask(MediaDownloader owner, String path, MediaDownloader.DownloadTask callback) {
    this.owner = owner;
    this.path = path;
    this.callback = callback;
  }
}
