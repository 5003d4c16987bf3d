/*
 * Base for requests that are sent, tracked and answered by task id. A subclass supplies
 * createRequest, which buildTask wraps with the task id into a SendTask, along with the execute,
 * onCancel and onResponse hooks. When a response arrives, dispatch looks the id up in
 * ChatActions.pendingOperations and routes the response to onCancel or onResponse. reportError
 * delivers an outcome to the callback and removes the id, so later responses for that id are
 * logged and dropped. getExecutor decides where follow-up continuations run.
 */
package app.group.sync;

import app.base.event.EventBus;
import app.base.log.Logger;
import app.base.task.Task;
import app.base.task.TaskContinuation;
import app.callback.FeatureFlags;
import app.message.ChatActions;
import app.message.SendTask;
import app.serial.annotation.Serialized;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Executor;

public abstract class Operation {
  /**
   * Not serialized, so it has to be set through setCallback. It may be null, which affects the
   * choice in getExecutor.
   */
  protected BasicCallback callback;
  protected int type;
  @Serialized
  protected long taskId = 0;
  @Serialized
  protected long userId = 0;

  public Operation(int type, long userId, long taskId) {
    this.type = type;
    this.taskId = taskId;
    this.userId = userId;
  }

  abstract TypedValue createRequest(long userId, String token);

  public abstract void execute();

  /**
   * The callback is dispatched before the id is removed, and args are forwarded to it as given.
   */
  protected final void reportError(int errorCode, String message, Object... args) {
    FeatureFlags.dispatch(this.callback, errorCode, message, args);
    ChatActions.pendingOperations.remove(Long.valueOf(this.taskId));
  }

  public abstract void onCancel(String message);

  public abstract void onResponse(TypedValue response);

  public void onStart() {
  }

  public final Executor getExecutor() {
    // No callback, or one that asks for the UI thread, gives Task.parallel; any other callback
    // gives Task.serial.
    return (this.callback == null) || (this.callback.isRunInUIThread()) ? Task.parallel : Task.serial;
  }

  public final BasicCallback getCallback() {
    return this.callback;
  }

  public final int getType() {
    return this.type;
  }

  /**
   * The request is built with the stored userId and the caller's token, then paired with the
   * taskId.
   */
  public final SendTask buildTask(String token) {
    return new SendTask(this.taskId, createRequest(this.userId, token));
  }

  public final void setCallback(BasicCallback callback) {
    this.callback = callback;
  }

  public final void dispatch(TypedValue response) {
    long taskId=this.taskId;
    // The handler is whatever is registered under this task id, not necessarily this instance. A
    // missing entry means the response is only logged and ignored.
    Operation operation = ChatActions.pendingOperations.get(taskId);
    String content = null;
    boolean sign = true;
    if (operation == null) {
      Logger.info(messages[3], messages[1]);
      return;
    }

    int errCode = response.extra.getCode();

    // Except for responses of type 2, codes 800013 and 800016 end the session: a login state
    // change event is posted with the current user info, the client logs out, and the operation is
    // cancelled with the first table entry. Example: code 800016 on a type-33 response calls
    // onCancel instead of onResponse.
    if ((response.getType() != 2) && ((errCode == 800013) || (errCode == 800016))) {
      EventBus.getInstance().post(new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected));
      JMessageClient.logout();
      content = messages[0];
    } else {
      sign = false;
    }
    if (sign) {
      Logger.warn(messages[3], messages[2]);
      operation.onCancel(content);
    } else {
      operation.onResponse(response);
    }
  }

  /**
   * A continuation that reports the captured code and message through reportError when the
   * preceding Task is done. Subclasses chain it after their cache task, so the callback hears the
   * result after the local change.
   */
  public static final class ExecuteTask implements TaskContinuation {
    private Operation operation;
    private int errCode;
    private String message;


    public ExecuteTask(Operation operation, int errCode, String message) {
      this.operation = operation;
      this.errCode = errCode;
      this.message = message;
    }

    @Override
    public final Object then(Task task) {
      this.operation.reportError(this.errCode, this.message, new Object[0]);
      return null;
    }
  }

  private static final String[] messages;

  // builds the string table
  static {
    // Fills slots 0 to 3 in order as stage runs -1, 0, 1, 2. The pass that finds stage 2 writes
    // slot 3 and leaves the outer loop. Chars are XORed with five constants cycled by position
    // modulo 5, then interned.
    String[] decoded = new String[4];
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
            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 76 : 77 : 15 : 114 : 14));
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
              if (stage != 2) {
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
            stage = 2;
            slot = 3;
            break;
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
