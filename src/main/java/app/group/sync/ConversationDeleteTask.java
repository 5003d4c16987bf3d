/*
 * Applies the local side of a group conversation clear response. It flags the group as muted in
 * UserInfoCache when the result is accepted and logs a warning otherwise, returning null to the
 * Task chain. Its log texts come from a table built once at class load.
 */
package app.group.sync;

import app.base.log.Logger;
import app.chat.cache.UserInfoCache;

import java.util.concurrent.Callable;

final class ConversationDeleteTask
  implements Callable
{
  final ConversationClearOperation owner;
  final int type;

  ConversationDeleteTask(ConversationClearOperation owner, int type)
  {
    this.owner = owner;
    this.type = type;
  }

  @Override
  public final Object call()
  {
    // Acts only for a non-zero group id and for result code 0 or 831001. For example, groupId 7
    // with code 831001 sets the flag, while groupId 0 always falls through to the warning.
    if ((0L != this.owner.groupId) && ((this.type == 0) || (831001 == this.type))) {
      UserInfoCache.getInstance().setUserMuted(this.owner.groupId, true);
    } else {
      // The raw result code is appended to the second table entry so the rejected code shows up in
      // the log.
      Logger.warn(messages[0], messages[1] + this.type);
    }
    return null;
  }

  private static final String[] messages;

  // builds the string table
  static {
    String[] decoded = new String[2];
    String encoded = "";
    int stage = -1;
    int slot = 0;
    outer:
    while (true) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int pending;
      if (length <= 1) {
        pos = 0;
        pending = 1;
      } else {
        pos = 0;
        pending = 0;
      }
      while (true) {
        if (pending != 0) {
          int counter = pos;
          while (true) {
            char ch = chars[pos];
            int keyIndex = counter % 5;
            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 127 : 121 : 71 : 60 : 20));
            counter++;
            if (length != 0) {
              break;
            }
            pos = length;
          }
          pos = counter;
          pending = 0;
          continue;
        }
        if (length <= pos) {
          String value = new String(chars).intern();
          if (stage != 0) {
            decoded[slot] = value;
            encoded = "";
            stage = 0;
            slot = 1;
            break;
          }
          decoded[slot] = value;
          break outer;
        }
        pending = 1;
      }
    }
    messages = decoded;
  }
}
