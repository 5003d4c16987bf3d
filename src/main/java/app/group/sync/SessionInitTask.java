/*
 * Finishes a successful login once DbManager calls back. It records the account details, schedules
 * the heartbeat and starts several background sync tasks. It also replaces a level of -100 with
 * one derived from the legacy level, and converts the device list from the login response before
 * reporting it to the login callback. The LoginOperation is removed from the pending map last,
 * after its callback has been dispatched.
 */
package app.group.sync;

import app.base.log.Logger;
import app.cache.proto.Device;
import app.cache.proto.LoginInfo;
import app.callback.FeatureFlags;
import app.conversation.AccountManager;
import app.database.DbManager;
import app.group.load.NetworkTask;
import app.group.load.NoDisturbTask;
import app.group.load.SyncAdminRemoveTask;
import app.group.load.SyncRemoveTask;
import app.group.load.UserInfoRequest2;
import app.message.ChatActions;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.PlatformType;
import cn.jpush.im.android.api.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

final class SessionInitTask
  implements DbManager.Callback
{
  final LoginTask owner;
  /**
   * Holds the response timestamp passed in by LoginTask; run uses it as the user id.
   */
  final long taskId;
  final int type;
  final String text;

  SessionInitTask(LoginTask owner, long messageId, int type, String text)
  {
    this.owner = owner;
    this.taskId = messageId;
    this.type = type;
    this.text = text;
  }

  @Override
  public final void run()
  {
    Logger.info(messages[1], messages[2] + this.owner.owner.loginName + messages[0] + messages[3] + this.taskId);

    // The user id, name, password and SDK version are stored before the heartbeat and the sync
    // tasks start.
    AccountManager.setUserId(this.taskId);
    AccountManager.setUserName(this.owner.owner.loginName);
    AccountManager.setPassword(this.owner.owner.password);
    AccountManager.setSdkVersion(JMessageClient.getSdkVersionString());
    ChatActions.scheduleHeartbeat();
    new UserInfoRequest2(this.taskId, null, true, false, false).start();

    new SyncRemoveTask(null, false).start();

    new NoDisturbTask(new NoDisturbListCallback(), false).start();
    new SyncAdminRemoveTask(null, false).start();
    new NetworkTask(null, false).start();
    int settings;
    // When the current level is -100, it is replaced by a value mapped from the legacy level.
    // Legacy 3 gives 5, 2 gives 6, 4 gives 0 and 0 gives Integer.MIN_VALUE, while -100, 1 or any
    // other value gives Integer.MAX_VALUE.
    if (-100 == AccountManager.getLevel()) {

      switch (AccountManager.getLegacyLevel()) {
        case -100:
          settings = Integer.MAX_VALUE;
          break;
        case 0:
          settings = Integer.MIN_VALUE;
          break;
        case 1:
          settings = Integer.MAX_VALUE;
          break;
        case 2:
          settings = 6;
          break;
        case 3:
          settings = 5;
          break;
        case 4:
          settings = 0;
          break;
        default:
          settings = Integer.MAX_VALUE;
      }
      AccountManager.setLevel(settings);
    }

    List<Device> deviceList = ((LoginInfo)this.owner.request.getValue()).getDevicesList();
    ArrayList<DeviceInfo> info = new ArrayList();

    // A null or empty device list yields an empty list, which is still passed to the callback.
    if ((deviceList != null) && (!deviceList.isEmpty())) {
      for (Device deviceInfo : deviceList) {
        // The numeric platform of each device is turned into a PlatformType through
        // getTypeFromValue; the other fields are copied as they are.
        DeviceInfo device = new DeviceInfo(deviceInfo.getDeviceId(), PlatformType.getTypeFromValue(deviceInfo.getPlatform()), deviceInfo.getLoginTime(), deviceInfo.getLoginStatus(), deviceInfo.getIsLogin(), deviceInfo.getIsOnline());
        info.add(device);
      }
    }
    // The type is 0 on this path, so the callback receives code 0, the response message and the
    // device list as its extra argument.
    FeatureFlags.dispatch(this.owner.owner.callback, this.type, this.text, info);

    // Removal uses the LoginOperation's taskId, not this.taskId, which holds the user id.
    ChatActions.pendingOperations.remove(Long.valueOf(this.owner.owner.taskId));
  }

  private static final String[] messages;

  // builds the string table
  static {
    // Fills slots 0 to 3 in order as stage runs -1, 0, 1, 2, leaving the outer loop after slot 3.
    // Chars are XORed with five constants cycled by position modulo 5, then interned.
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
            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 7 : 45 : 56 : 27 : 38));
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
