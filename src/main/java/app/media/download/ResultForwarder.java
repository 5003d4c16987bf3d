/*
 * Handles the result of one step of a MediaSender.SendStep. It logs the step's retryCount with the
 * status and message, using fragments from the strings table. Status 0 increments retryCount and
 * calls sendNext to continue the chain. Any other status goes straight to the step's own callback
 * when one is set.
 */
package app.media.download;

import cn.jpush.im.api.BasicCallback;

import app.im.base.log.Logger;

final class ResultForwarder extends BasicCallback {
  /**
   * Three log fragments, placed as strings[2], strings[1], strings[0] around retryCount, status
   * and message.
   */
  private static final String[] strings;
  final MediaSender.SendStep task;

  ResultForwarder(MediaSender.SendStep task) {
    this.task = task;
  }

  @Override
  public final void gotResult(int status, String message) {
    String logMessage = strings[2] + task.retryCount + strings[1] + status + strings[0] + message;
    Logger.debug(MediaSender.TAG, logMessage);
    // The counter advances before sendNext, so the next step already sees the new count.
    if (status == 0) {
      task.retryCount++;
      task.sendNext();
    } else if (task.callback != null) {
      task.callback.gotResult(status, message);
    }
  }

  // Decodes the obfuscated string table.
  static {
    // Fills the three slots in order 0, 1, 2, with stage recording which entry comes next; the
    // entry written at stage 1 leaves the outer loop.
    String[] decoded = new String[3];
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
            chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 89 : 116 : 115 : 3 : 82));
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
