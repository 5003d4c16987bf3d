/*
 * Completes a refusal event once the sender's user info arrives. The first user in the list
 * supplies the username and app key, and the built event is then posted on the event bus. The
 * status is not checked; if the list is null or empty, or its first entry is null, nothing is
 * posted.
 */
package app.group.operation;

import app.event.EventBus;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

final class RefuseUserInfoCallback extends GetUserInfoListCallback {

    final GroupEventDispatcher outer;
    final GroupApprovalRefuseEvent.Builder builder;

    RefuseUserInfoCallback(final GroupEventDispatcher outer,
                           final GroupApprovalRefuseEvent.Builder builder) {
        this.outer = outer;
        this.builder = builder;
    }

    @Override
    public final void gotResult(int status, String desc, List<UserInfo> userInfoList) {
        if (null != userInfoList && !userInfoList.isEmpty() && null != userInfoList.get(0)) {
            builder.setFromUsername(userInfoList.get(0).getUserName());
            builder.setfromUserAppKey(userInfoList.get(0).getAppKey());
            GroupApprovalRefuseEvent event = builder.build();
            EventBus.getInstance().post(event);
        }
    }
}
