/*
 * Reports the current sync item by queuing it on the shared event bus, with the class-wide flags
 * value as its mode. If there is no current item, it logs an error instead. If the item is already
 * queued, it logs an info line naming the item rather than queuing it twice. Log texts come from a
 * two-entry table built when the class loads, and the log tag is the class's simple name.
 */
package app.sync;

import app.sdk.base.event.EventBus;
import app.sdk.base.log.Logger;
import app.sdk.im.model.SyncItem;

public class SyncReporter {
   private static final String[] messages;
   private static final String tag;
   /**
    * Passed as the enqueue mode. It starts at 0 and nothing in this class assigns it again.
    */
   private static int flags = 0;

   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[2];
      String encoded = "";
      int stage = -1;
      int slot = 0;
      outer: while (true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         int decoding;
         if (length <= 1) {
            pos = 0;
            decoding = 1;
         } else {
            pos = 0;
            decoding = 0;
         }
         while (true) {
            if (decoding != 0) {
               int cursor = pos;
               while (true) {
                  char ch = chars[pos];
                  int keyIndex = cursor % 5;
                  // The XOR key is picked by the char's position modulo 5 and repeats every five
                  // characters.
                  chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 106 : 102 : 104 : 69 : 91));
                  cursor++;
                  if (length != 0) {
                     break;
                  }
                  pos = length;
               }
               pos = cursor;
               decoding = 0;
               continue;
            }
            if (length <= pos) {
               String value = new String(chars).intern();
               // stage starts at -1, so the first pass fills slot 0 and moves to slot 1. The
               // second pass fills slot 1, publishes the table and sets the tag.
               if (stage != 0) {
                  decoded[slot] = value;
                  encoded = "";
                  stage = 0;
                  slot = 1;
                  break;
               }
               decoded[slot] = value;
               messages = decoded;
               tag = SyncReporter.class.getSimpleName();
               break outer;
            }
            decoding = 1;
         }
      }
   }

   public static void reportCurrent() {
      SyncItem item = SyncItem.current();
      if(item != null) {
         EventBus bus = EventBus.get();
         // Checking the queue first keeps the same item from being enqueued twice, and the repeat
         // is only logged.
         if(!bus.isQueued(item)) {
            EventBus queue = EventBus.get();
            int mode = flags;
            queue.enqueue(item, mode);
         } else {
            String logTag = tag;
            StringBuilder builder = new StringBuilder();
            String prefix = messages[1];
            String text = builder.append(prefix).append(item).toString();
            Logger.i(logTag, text);
         }
      } else {
         // Reached when SyncItem.current() returns null, so nothing is queued.
         String logTag = tag;
         String text = messages[0];
         Logger.e(logTag, text);
      }
   }
}
