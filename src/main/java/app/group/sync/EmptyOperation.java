/*
 * A type-2 operation whose request carries an optional name. Its execute, cancel and response
 * hooks do nothing, so it never calls reportError for itself.
 */
package app.group.sync;

import app.cache.proto.NameRequest;
import app.serial.annotation.Serialized;
import app.serial.bytes.Bytes;

public final class EmptyOperation extends Operation
{

  @Serialized
  String name;

  public EmptyOperation(String name, long taskId, long userId)
  {
    super(2, userId, taskId);
    this.name = name;
  }

  @Override
  final TypedValue createRequest(long uid, String rid)
  {
    NameRequest.Builder builder = NameRequest.newBuilder();
    // A null name leaves the request's name field unset.
    if (this.name != null) {
      builder.setName(Bytes.of(name));
    }

    return new TypedValue(2, 1, uid, rid, builder.build());
  }

  @Override
  public final void execute()
  {

  }

  @Override
  public final void onCancel(String action) {  }

  @Override
  public final void onResponse(TypedValue response) {  }

}
