/*
 * Callback for the current user's info lookup, which posts a MyInfoUpdatedEvent on the EventBus
 * with the returned info.
 */
package app.group.event;

import app.im.core.event.EventBus;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.event.MyInfoUpdatedEvent;
import cn.jpush.im.android.api.model.UserInfo;

final class MyInfoCallback extends GetUserInfoCallback {

    final UserInfoFetchTask owner;

    MyInfoCallback(UserInfoFetchTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void gotResult (int status, String desc, UserInfo info) {

        // Posts only when the status is 0 and the info is non-null; any failure is dropped
        // silently.
        if (status == 0 && info != null) {
            EventBus.getInstance().post(new MyInfoUpdatedEvent(info));
        }
    }
}
