/*
 * Listens for the outcome of a MediaSender.SendJob. On status 0 it first sleeps for a growing
 * delay. If the reported path equals strings[5], it then builds a media id, stores it on the step
 * and starts a FileUploadTask whose UploadCallback holds this listener. Any other path, a status-0
 * result after three retries or a non-zero status ends the job through sender.finish(false, ...).
 * retryCount belongs to each listener and only grows, so one listener starts at most three
 * uploads.
 */
package app.media.download;

import app.im.chat.net.send.SendSupport;

import app.im.base.log.Logger;

import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;

final class RetrySendListener extends SendSupport.SendListener {
  private static final String[] strings;

  final MediaSender.SendJob sender;
  /**
   * Counts the status-0 results handled so far; once it reaches 3, the next status-0 result fails
   * the job with code 871402.
   */
  int retryCount = 0;

  @Override
  public final void onSendResult(int status, String message, String path, String resource,
                                 String contentType, String typeValue) {
    if (status == 0) {
      if (retryCount < 3) {
        // Exponential backoff before the next attempt.
        double delaySeconds = Math.pow(2.0, ++retryCount);
        try {
          // The pre-increment gives delays of 2, 4 and 8 seconds for the first three results. The
          // sleep blocks the calling thread, and an interrupt is only printed, so the step goes
          // on.
          Thread.sleep((long) (delaySeconds * 1000));
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Only a path equal to strings[5] leads to an upload, and that same string starts the
        // media id.
        if (path.equals(strings[5])) {
          Logger.info(MediaSender.TAG, strings[3].concat(String.valueOf(resource)));
          // Joins strings[5], the content type, a literal segment and resourceId with
          // File.separator; the result is stored as the step's media_id before the upload starts.
          String mediaId = strings[5] + File.separator + sender.step.getContentType() + File.separator + "" +
              File.separator + sender.step.resourceId;
          sender.step.media_id = mediaId;
          // Voice content sets FileUploadTask's boolean argument, and the UploadCallback is given
          // this listener, so later results can reach the same retryCount.
          UploadRequest uploadTask = new FileUploadTask(sender.session, mediaId, sender.step.getContentType() == ContentType.voice, sender.flag, new UploadCallback(this));
          // The upload starts from resource, the value reported with this result.
          uploadTask.start(resource);
          return;
        }
        Logger.warn(MediaSender.TAG, strings[2].concat(String.valueOf(path)));
        // Code 871403 marks an unexpected path, while 871402 below marks exhausted retries.
        sender.finish(false, 871403, strings[4]);
        return;
      }
      Logger.warn(MediaSender.TAG, strings[0]);
      sender.finish(false, 871402, strings[1]);
      return;
    }
    // A non-zero status skips the retry and passes the reported status and message on unchanged.
    sender.finish(false, status, message);
  }

  RetrySendListener(MediaSender.SendJob sender) {
    super(false);
    this.sender = sender;
  }

  // Decodes the obfuscated string table.
  static {
    // Fills the six slots in order 0 through 5, with stage counting the entries written so far;
    // the last entry breaks out of the outer loop.
    String[] decoded = new String[6];
    String encoded = "";
    int stage = -1;
    int slot = 0;
    outer:
    while (true) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index;
      int decoding;
      if (length <= 1) {
        index = 0;
        decoding = 1;
      } else {
        index = 0;
        decoding = 0;
      }
      while (true) {
        if (decoding != 0) {
          int position = index;
          while (true) {
            char ch = chars[index];
            int keyIndex = position % 5;
            chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 100 : 59 : 9 : 65 : 107));
            position++;
            if (length != 0) {
              break;
            }
            index = length;
          }
          index = position;
          decoding = 0;
          continue;
        }
        if (length <= index) {
          String value = new String(chars).intern();
          if (stage != 0) {
            if (stage != 1) {
              if (stage != 2) {
                if (stage != 3) {
                  if (stage != 4) {
                    decoded[slot] = value;
                    encoded = "";
                    stage = 0;
                    slot = 1;
                    break;
                  }
                  decoded[slot] = value;
                  break outer;
                }
                decoded[slot] = value;
                slot = 5;
                encoded = "";
                stage = 4;
                break;
              }
              decoded[slot] = value;
              encoded = "";
              stage = 3;
              slot = 4;
              break;
            }
            decoded[slot] = value;
            encoded = "";
            stage = 2;
            slot = 3;
            break;
          }
          decoded[slot] = value;
          encoded = "";
          stage = 1;
          slot = 2;
          break;
        }
        decoding = 1;
      }
    }
    strings = decoded;
  }
}
