/*
 * Removes the local chatroom conversation once a chatroom exit request comes back with result code
 * 0. Any other code leaves the cache untouched.
 */
package app.group.sync;

import app.chat.cache.ConversationCache;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.concurrent.Callable;

final class ChatroomExitTask
  implements Callable
{
  final ChatroomOperation owner;
  final TypedValue request;

  ChatroomExitTask(ChatroomOperation owner, TypedValue request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final Object call() {
    if (this.request.extra.getCode() == 0) {
      // The conversation is looked up by the room id in string form, so room 12345 is deleted as
      // "12345".
      ConversationCache.getInstance().deleteConversation(ConversationType.chatroom, String.valueOf(this.owner.roomId), "");
    }

    return null;
  }
}
