/*
 * Sends a type-35 request with an empty PageMeta body. On response, it reports the code and
 * message straight to the callback with the extra argument 1 and drops itself from the pending
 * operations, with no cache work.
 */
package app.group.sync;

import app.cache.proto.PageMeta;

public final class GroupStateOperation extends ScheduledTask
{
  public GroupStateOperation(long taskId, long userId) {
    super(35, userId, taskId);
  }

  @Override
  final TypedValue createRequest(long uid, String rid)
  {
    PageMeta mute = PageMeta.newBuilder().build();
    return new TypedValue(35, 1, uid, rid, mute);
  }

  @Override
  public final void onResponse(TypedValue response)
  {
    int errorCode = response.extra.getCode();
    String message = response.extra.getMessage().asString();
    super.reportError(errorCode, message, 1);
  }
}
