/*
 * Turns a tapped push notification into a "notifyclick" call to Flutter and hooks native handlers
 * into the Flutter activity. onCreate sets the channel field before handling the launch intent,
 * and onNewIntent reuses that field for later intents; NativeMethodHandler receives calls on a
 * second channel of the same name.
 */
package com.velsafen.xiaobai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import lib.helper.core.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends io.flutter.app.FlutterActivity {
  MethodChannel channel;

  // MainActivity 拿到 notification Intent，handleintent 时调用 channel
  private void handleIntent(final MethodChannel channel, Intent intent) {
    // The data URI string wins; the "JMessageExtra" extra is read only when it is absent or empty,
    // and with neither the method returns without calling Flutter.
    String uriStr = null;
    if (intent.getData() != null) {
      uriStr = intent.getData().toString();
    }
    if (TextUtils.isEmpty(uriStr) && intent.getExtras() != null) {
      uriStr = intent.getExtras().getString("JMessageExtra");
    }
    // 消息
    if (TextUtils.isEmpty(uriStr)) {
      return;
    }
    try {
      // Missing keys do not throw: optString gives "" and optInt gives 0, so whichPushSDK is then
      // "0"; the byte cast wraps, e.g. rom_type 200 is sent as "-56". Only malformed JSON reaches
      // the catch, which logs and sends nothing.
      JSONObject jsonObject = new JSONObject(uriStr);
      // 消息 id
      final String msgId = jsonObject.optString("msg_id");
      // 推送平台
      final byte whichPushSDK = (byte) jsonObject.optInt("rom_type");
      // 标题
      final String title = jsonObject.optString("n_title");
      // 内容
      final String content = jsonObject.optString("n_content");
      // 附加字段
      final String extras = jsonObject.optString("n_extras");
      // 延迟 100ms 后通知 flutter 端
      new Handler().postDelayed(() -> {
        // Runs on the main thread, whose looper the Handler took, 100 ms after parsing; all five
        // values reach Flutter as strings.
        Map<String, String> extrasMap = new HashMap<>();
        extrasMap.put("msgId", msgId);
        extrasMap.put("whichPushSDK", whichPushSDK + "");
        extrasMap.put("title", title);
        extrasMap.put("content", content);
        extrasMap.put("extras", extras);
        channel.invokeMethod("notifyclick", extrasMap);
      },100);
    } catch (JSONException e) {
      e.printStackTrace();
      System.err.println("parse notification error");
    }
  }

  private void setupMethodChannel() {
    MethodChannel mychanel;
    mychanel = new MethodChannel(this.getFlutterView(), "app-native-android");
    mychanel.setMethodCallHandler(new NativeMethodHandler(this));
  }

  UploadManager pushPlugin;

  private void initPushPlugin() {
    pushPlugin = new UploadManager(this.getApplication(), this.getApplicationContext());
    // 初始化推送
    pushPlugin.a();

    // 注册 channel
    setupMethodChannel();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // notification 数据传递使用的 channel
    channel = new MethodChannel(this.getFlutterView(), "app-native-android");
    // 处理启动 Intent 中的 notification 数据
    handleIntent(channel, this.getIntent());

    // 注册 flutter 插件
    GeneratedPluginRegistrant.registerWith(this);
    // push 拓展
    initPushPlugin();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // MainActivity 拿到 notification Intent，handleintent 时调用 channel
    handleIntent(channel, intent);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
