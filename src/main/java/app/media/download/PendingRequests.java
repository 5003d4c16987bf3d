/*
 * Tracks in-flight MediaDownloader requests in one shared map, keyed by message id, user id and a
 * full-size flag, so repeat requests for the same media join an existing list instead of starting
 * another download. addPending tells the caller whether it is the first for its key. notifyPending
 * cancels every request under the non-full-size key but leaves them stored. removePending hands
 * the whole list back to the caller, and clearAll drops every entry. Each instance method is
 * synchronized on the singleton.
 */
package app.media.download;

import app.im.chat.model.ChatMessage;

import app.im.chat.util.SqlUtil;

import app.im.base.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequests {
  private static final String tag;
  private static final String logPrefix;
  private static PendingRequests instance = null;

  /**
   * Maps each key to the downloaders waiting on it; once a list is stored it already holds at
   * least one request, because addPending creates it together with its first entry.
   */
  private Map<String, List<MediaDownloader>> pending = new HashMap();

  /**
   * Appends the message id, the user id and the fullSize boolean in that order, so thumbnail and
   * full-size requests for the same message and user get keys ending in "false" and "true".
   */
  private static String buildKey(ChatMessage chatMessage, String userId, boolean fullSize) {
    StringBuilder keyBuilder = new StringBuilder();
    String messageId = SqlUtil.getMessageId(chatMessage);
    keyBuilder.append(messageId);
    keyBuilder.append("");
    keyBuilder.append(userId);
    keyBuilder.append("");
    keyBuilder.append(fullSize);
    return keyBuilder.toString();
  }

  /**
   * Returns the stored list and forgets it, or returns null when nothing is pending; from then on
   * the caller owns those requests.
   */
  public final synchronized List<MediaDownloader> removePending(ChatMessage chatMessage, String userId, boolean fullSize) {
    String key = buildKey(chatMessage, userId, fullSize);
    return this.pending.remove(key);
  }

  /**
   * Synchronized on the class, so concurrent first calls still share one instance.
   */
  public static synchronized PendingRequests getInstance() {
    if (instance == null) {
      instance = new PendingRequests();
    }
    return instance;
  }

  /**
   * Only the fullSize=false key is looked up, so full-size requests are never cancelled here, and
   * the list stays in the map until removePending or clearAll.
   */
  public final synchronized void notifyPending(ChatMessage message, String userId) {
    String key = buildKey(message, userId, false);
    if (this.pending.containsKey(key)) {
      List<MediaDownloader> requests = this.pending.get(key);
      for (MediaDownloader request : requests) {
        request.cancel();
      }
    }
  }

  private PendingRequests() {
  }

  /**
   * Returns true only when the key was new, meaning the caller should start the download; false
   * means the request was appended behind an existing one and logged.
   */
  public final synchronized boolean addPending(ChatMessage message, String userId, boolean fullSize, MediaDownloader request) {
    String key = buildKey(message, userId, fullSize);
    if (!this.pending.containsKey(key)) {
      List<MediaDownloader> requestList = new ArrayList();
      requestList.add(request);
      this.pending.put(key, requestList);
      return true;
    }
    Logger.info(tag, new StringBuilder(logPrefix).append(key).toString());
    this.pending.get(key).add(request);
    return false;
  }

  public final synchronized void clearAll() {
    this.pending.clear();
  }

  // Decodes the obfuscated log prefix.
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    if (length <= 1 || length > index) {
      do {
        int position = index;
        while (true) {
          char ch = chars[index];
          int keyIndex = position % 5;
          chars[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 57 : 43 : 20 : 84 : 49));
          position++;
          if (length != 0) {
            break;
          }
          index = length;
        }
        index = position;
      } while (length > index);
    }
    logPrefix = new String(chars).intern();
    // The tag is the simple class name, PendingRequests.
    tag = PendingRequests.class.getSimpleName();
  }
}
