/*
 * Finishes a ContactNotifyTask once the operator's username lookup returns. It first lets the
 * owning task clear its local data, then builds a ContactNotifyEvent from the owner's GroupEvent
 * and posts it on the EventBus. The lookup's status and description are ignored, so the event is
 * posted whether or not a name came back.
 */
package app.group.event;

import android.text.TextUtils;

import app.im.client.util.UserInfoCache;
import app.im.common.config.AppKeyProvider;
import app.im.core.event.EventBus;

import cn.jpush.im.android.api.event.ContactNotifyEvent;

import java.util.List;

final class ContactNotifyCallback extends UserInfoCache.GetUsernamesCallback {

    final ContactNotifyTask owner;

    ContactNotifyCallback(ContactNotifyTask task) {
        super();
        owner = task;
    }

    @Override
    public final void gotResult(int status, String desc, List<String> names) {
        // Runs before the event is built and posted, so subscribers only see the event after the
        // subclass's local cleanup.
        owner.clearLocalData();
        final String fromAppKey = UserInfoCache.getAppKey(owner.event.getOperatorId());
        final ContactNotifyEvent.Builder builder = new ContactNotifyEvent.Builder();
        builder.setcTime(owner.event.getTime()).
                setDesc(owner.event.getDescription().getContent()).
                setEventId(owner.event.getEventId()).
                setEventType(owner.event.getEventType()).
                setExtra(owner.event.getType()).
                setGid(owner.event.getGroupId()).
                setReturnCode(owner.event.getReturnCode());

        // The sender username is set only when the first returned name is non-empty; a null list,
        // an empty list or a blank first name leave it unset.
        if (null != names && !names.isEmpty() && !TextUtils.isEmpty(names.get(0))) {
            builder.setFromUsername(names.get(0));
        }

        // Falls back to the app's own key when the cache has no key for the operator, so a null or
        // empty fromAppKey yields AppKeyProvider.getAppKey().
        builder.setfromUserAppKey(TextUtils.isEmpty(fromAppKey) ? AppKeyProvider.getAppKey() : fromAppKey);
        final ContactNotifyEvent event = builder.build();
        EventBus.getInstance().post(event);
    }
}
