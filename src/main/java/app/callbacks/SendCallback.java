/*
 * Relays one SendTask's upload result: a zero code moves the task on to dispatch, and any other
 * code fails it with the upload's code and message.
 */
package app.callbacks;

import cn.jpush.im.api.BasicCallback;

/**
 * 媒体文件的上传回调
 */
final class SendCallback extends BasicCallback {

    final MessageSendQueue.SendTask task;

    SendCallback(MessageSendQueue.SendTask sendTask) {
        super(false);
        task = sendTask;
    }

    @Override
    public final void gotResult(int responseCode, String responseMessage) {
        if (responseCode == 0) {
            task.dispatch();
        } else {
            task.fail(responseCode, responseMessage);
        }
    }
}
