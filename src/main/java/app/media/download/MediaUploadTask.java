/*
 * Holds the state for one upload, which prepare sets up and onUploadResult finishes. prepare
 * checks that the file exists. It then ties the task either to a chat message with media content
 * (mediaBased) or to a plain source name, and picks the cache key from that choice. A missing file
 * is reported at once through onUploadResult. For the message case, onUploadResult updates the
 * message in its conversation, then passes the result to the caller's callback and updates the
 * message's stored status. Error and log texts come from a table built once when the class loads.
 */
package app.media.download;

import app.sdk.base.log.Logger;
import app.sdk.base.task.CancelSignal;
import app.chat.cache.ConversationCache;
import app.conversation.model.ChatConversation;
import app.sdk.im.conversation.ChatMessage;
import app.sdk.im.util.FeatureFlags;
import app.sdk.im.util.SqlUtil;

import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

import java.io.File;

class MediaUploadTask implements UploadTask {
   /**
    * Filled by the static block below. Index 0 is the missing-file error text, and indices 1 and 2
    * are the warning text and tag that onUploadResult logs.
    */
   private static final String[] strings;
   private BasicCallback callback;
   CancelSignal cancelSignal;
   ContentType contentType;
   File file;
   String fileKey;
   /**
    * True only when prepare was given a message, and it selects the conversation and status
    * updates in onUploadResult.
    */
   boolean mediaBased = false;
   MediaContent mediaContent;
   String sourceName = null;
   ChatMessage target;

   // Decodes the obfuscated string table.
   static {
      String[] decoded = new String[3];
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
                  // Each char is XORed with one of five constants chosen by its position modulo 5,
                  // so the key pattern repeats every five characters.
                  chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 29 : 57 : 45 : 19 : 80));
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
               // stage starts at -1, so the first pass fills slot 0, the second fills slot 1, and
               // the third fills slot 2, publishes the table and leaves the outer loop.
               if (stage != 0) {
                  if (stage != 1) {
                     decoded[slot] = value;
                     encoded = "";
                     stage = 0;
                     slot = 1;
                     break;
                  }
                  decoded[slot] = value;
                  strings = decoded;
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
   }

   /**
    * Looks up or creates the conversation for the message's target type, ID and app key. It
    * returns true only if that conversation exists and accepts the new media content, and a null
    * conversation counts as failure.
    */
   final boolean canSendMedia() {
      ChatConversation conversation = ConversationCache.getInstance().findOrCreateConversation(this.target.getTargetType(), this.target.getTargetID(), this.target.getTargetAppKey());
      boolean updated;
      if(conversation != null && conversation.updateMessageContent(this.target, this.mediaContent)) {
         updated = true;
      } else {
         updated = false;
      }

      return updated;
   }

   final void onUploadResult(boolean uploaded, int code, String message, String extra) {
      String[] table;
      String logTag;
      String logMessage;
      // A nonzero code means the upload failed. For a message-backed task the message is marked
      // send_fail, and a warning is logged if that update cannot be applied. Tasks without a
      // message skip all conversation work.
      if(code != 0 && this.mediaBased) {
         MessageStatus status = MessageStatus.send_fail;
         ChatConversation conversation = ConversationCache.getInstance().findOrCreateConversation(this.target.getTargetType(), this.target.getTargetID(), this.target.getTargetAppKey());
         if(conversation == null || !conversation.updateMessageStatus(this.target, status)) {
            table = strings;
            logTag = table[2];
            logMessage = table[1];
            Logger.w(logTag, logMessage);
         }
      } else if(this.mediaBased) {
         // On success the content records the uploaded flag before it is written back to the
         // conversation.
         this.mediaContent.setFileUploaded(uploaded);
         if(!this.canSendMedia()) {
            table = strings;
            logTag = table[2];
            logMessage = table[1];
            Logger.w(logTag, logMessage);
         }
      }

      // The callback is optional. Message-backed tasks pass only code and message, while
      // source-name tasks also pass extra as a single argument.
      BasicCallback listener = this.callback;
      if(listener != null) {
         if(this.mediaBased) {
            FeatureFlags.invokeCallback(listener, code, message);
         } else {
            Object[] args = new Object[1];
            args[0] = extra;
            FeatureFlags.invokeCallback(listener, code, message, args);
         }
      }

      if(this.mediaBased) {
         // Runs after the callback, on both success and failure, and only for message-backed
         // tasks.
         MessageStore.updateStatus(this.target.getTargetID(), this.target.getTargetAppKey(), this.target.getId());
      }
   }

   @Override
   public boolean prepare(File file, String sourceName, ContentType contentType, ChatMessage message, BasicCallback callback, CancelSignal cancelSignal) {
      this.callback = callback;
      // For a null or missing file, nothing but the callback is stored. The failure goes through
      // onUploadResult with code 871309, so the callback set just above still receives it.
      if(file != null && file.exists()) {
         this.sourceName = sourceName;
         String key;
         // With a message, its content is cast to MediaContent and the key is built from the media
         // ID. Without one, the key is built from sourceName.
         if(message != null) {
            this.mediaBased = true;
            this.target = message;
            this.mediaContent = (MediaContent)message.getContent();
            MediaContent content = this.mediaContent;
            key = SqlUtil.buildMediaKey(content.getMediaID());
         } else {
            this.mediaBased = false;
            key = SqlUtil.buildSourceKey(sourceName);
         }

         this.fileKey = key;
         this.contentType = contentType;
         this.file = file;
         // A null signal is replaced by one that never cancels, so cancelSignal is non-null after
         // every successful prepare.
         if(cancelSignal == null) {
            cancelSignal = new NeverCancelled(this);
         }

         this.cancelSignal = cancelSignal;
         return true;
      } else {
         String error = strings[0];
         this.onUploadResult(false, 871309, error, null);
         return false;
      }
   }
}
