/*
 * Builds a group approval event once the requesting user's details arrive. The first user in the
 * returned list supplies the sender name and app key for the shared builder. The built event is
 * then posted on the event bus.
 */
package app.group.operation;

import base.event.EventBus;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

final class GroupApprovalUserCallback extends GetUserInfoListCallback {

    final GroupEventDispatcher outer;
    final GroupApprovalEvent.Builder builder;

    GroupApprovalUserCallback(GroupEventDispatcher dispatcher, GroupApprovalEvent.Builder builder) {
        outer = dispatcher;
        this.builder = builder;
    }


    @Override
    public final void gotResult(int i, String s, List<UserInfo> list) {
        // The result code and message are ignored. A null list, an empty list or a null first
        // element posts nothing, so the builder is left unbuilt.
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            builder.setFromUsername(list.get(0).getUserName());
            builder.setfromUserAppKey(list.get(0).getAppKey());
            GroupApprovalEvent event = builder.build();
            EventBus.getInstance().post(event);
        }
    }
}
