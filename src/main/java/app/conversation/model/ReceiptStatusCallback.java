/*
 * Task continuation that posts a MessageReceiptStatusChangeEvent for its conversation when the
 * finished task yields a non-empty status list. Null or empty results post nothing, and the return
 * value is always null.
 */
package app.conversation.model;

import app.event.EventBus;
import app.task.Callback;
import app.task.Task;

import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;

import java.util.List;

final class ReceiptStatusCallback implements Callback
{
	ReceiptStatusCallback(ChatConversation conversation_) {conversation = conversation_;}

	@Override
	public final Object handleResult(Task<?> statusListTask)
	{
		List statusList = (List) statusListTask.getResult();
		if (statusList != null && !statusList.isEmpty())
		{
			EventBus.getInstance().post(new MessageReceiptStatusChangeEvent(conversation, statusList));
		}
		return null;
	}

	final ChatConversation conversation;
}
