/*
 * Sends a type-42 request to remove a group. On response, it runs GroupRemoveTask with the result
 * code, then reports the code and message through ExecuteTask on the executor picked by
 * getExecutor.
 */
package app.group.sync;

import app.base.task.Task;
import app.cache.proto.RemoveGroupRequest;
import app.serial.annotation.Serialized;

public final class RemoveGroupOperation extends GroupTask
{
  @Serialized
  long groupId;

  public RemoveGroupOperation(long groupId, long taskId, long userId)
  {
    super(42, userId, taskId);
    this.groupId = groupId;
  }

  @Override
  final TypedValue createRequest(long taskId, String token)
  {
    RemoveGroupRequest.Builder removeGroup = RemoveGroupRequest.newBuilder().setGroupId(this.groupId);
    return new TypedValue(42, 1, taskId, token, removeGroup.build());
  }

  @Override
  public final void onResponse(TypedValue response)
  {
    int errCode = response.extra.getCode();
    String message = response.extra.getMessage().asString();

    Task.call(new GroupRemoveTask(this, errCode))
    .continueWith(new Operation.ExecuteTask(this, errCode, message), getExecutor());
  }
}
