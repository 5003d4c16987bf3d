/*
 * Applies a group read response locally. For an accepted result it writes the value 1 under the
 * first table entry into the cached group row, and on full success it subtracts that group
 * conversation's unread messages from the app-wide unread total. Other results are only logged.
 * Its column name and log texts come from a table built at class load.
 */
package app.group.sync;

import android.content.ContentValues;

import app.base.log.Logger;
import app.chat.cache.GroupCache;
import app.conversation.AppGlobals;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import java.util.concurrent.Callable;

final class ConversationUnreadTask
  implements Callable
{
  final ConversationReadOperation owner;
  final int type;

  ConversationUnreadTask(ConversationReadOperation owner, int type)
  {
      this.owner = owner;
      this.type = type;
  }


  @Override
  public final Object call()
  {

    long groupid= this.owner.groupId;
    // Accepted means a non-zero group id together with result code 0 or 833003.
    if ((groupid != 0) && ((this.type == 0) || (833003 == this.type))) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(messages[0], Integer.valueOf(1));

      // The group row is updated for both accepted codes, before the conversation lookup.
      GroupCache.getInstance().updateGroup(this.owner.groupId, contentValues);


      Conversation conversation = JMessageClient.getGroupConversation(this.owner.groupId);
      // Only code 0 adjusts the total; 833003 updates the row but leaves the count alone. The
      // lookup can return null, so the count step checks for it. Example: a conversation with 4
      // unread messages leads to addUnreadCount(-4).
      if ((this.type == 0) && (conversation != null)) {
        /* 更新应用内未读取消息数 */
        AppGlobals.addUnreadCount(-conversation.getUnReadMsgCnt());
      }
    }
    else {
      // The rejected code is appended to the third table entry.
      Logger.warn(messages[1], messages[2] + this.type);
    }
    return null;
  }

  private static final String[] messages;

  // builds the string table
  static {
    // Fills slots 0, 1 and 2 in order as stage runs -1, 0, 1. The pass that finds stage 1 writes
    // slot 2 and leaves the outer loop. Chars are XORed with five constants cycled by position
    // modulo 5, and each result is interned.
    String[] decoded = new String[3];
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
            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 113 : 1 : 79 : 2 : 34));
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
        pending = 1;
      }
    }
    messages = decoded;
  }
}
