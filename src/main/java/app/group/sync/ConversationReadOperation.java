/*
 * Sends a type-33 request naming a group. On response, it runs ConversationUnreadTask against the
 * local group and unread state, then reports the result code and message through ExecuteTask on
 * the executor chosen by getExecutor.
 */
package app.group.sync;

import app.base.task.Task;
import app.cache.proto.ConversationReadRequest;
import app.serial.annotation.Serialized;

public final class ConversationReadOperation extends ScheduledTask {

  @Serialized
  long groupId;


  public ConversationReadOperation(long groupId, long taskId, long userId) {
    super(33, userId, taskId);
    this.groupId = groupId;
  }

  @Override
  final TypedValue createRequest(long userId, String text) {
    // The text argument is the token handed to buildTask; the request body carries only the group
    // id.
    return new TypedValue(33, 1, userId, text, (
        ConversationReadRequest.newBuilder().setGroupId(this.groupId)).build());
  }

  @Override
  public final void onResponse(TypedValue response) {

    int errCode = response.extra.getCode();
    String message = response.extra.getMessage().asString();

    Task.call(new ConversationUnreadTask(this, errCode))
        .continueWith(new ExecuteTask(this, errCode, message), getExecutor());
  }
}
