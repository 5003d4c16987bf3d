/*
 * Builds a type-31 request that carries a group id. When the response arrives, it runs
 * ConversationDeleteTask against the local cache and then reports the result code and message to
 * the callback through ExecuteTask. The report runs on the executor that getExecutor picks, as a
 * continuation of the cache task.
 */
package app.group.sync;

import app.base.task.Task;
import app.cache.proto.Pair;
import app.serial.annotation.Serialized;

public final class ConversationClearOperation extends ScheduledTask
{
  @Serialized
  long groupId;

  public ConversationClearOperation(long groupId, long taskId, long userId)
  {
    super(31, userId, taskId);
    this.groupId = groupId;
  }

  @Override
  final TypedValue createRequest(long uid, String rid)
  {
    // The group id travels as the first field of a generic Pair message.
    Pair groupRemint = Pair.newBuilder().setFirst(this.groupId).build();
    return new TypedValue(31, 1, uid, rid, groupRemint);
  }

  @Override
  public final void onResponse(TypedValue response)
  {
    int errorCode = response.extra.getCode();
    String errorMsg = response.extra.getMessage().asString();
    Task.call(new ConversationDeleteTask(this, errorCode)).continueWith(new Operation.ExecuteTask(this, errorCode, errorMsg), getExecutor());
  }
}
