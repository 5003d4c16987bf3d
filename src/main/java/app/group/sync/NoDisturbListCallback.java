/*
 * Ignores the no-disturb lists and result code it receives and only asks ChatEventSender to
 * update. SessionInitTask hands it to NoDisturbTask at login.
 */
package app.group.sync;

import app.chat.event.ChatEventSender;

import cn.jpush.im.android.api.callback.GetNoDisurbListCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

final class NoDisturbListCallback extends GetNoDisurbListCallback {
  @Override
  public final void gotResult(int responseCode, String responseMessage, List<UserInfo> users, List<GroupInfo> groups) {
    ChatEventSender.getInstance().update();
  }
}
