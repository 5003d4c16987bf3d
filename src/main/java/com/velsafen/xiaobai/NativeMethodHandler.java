/*
 * Serves calls from Flutter on the "app-native-android" channel for the activity that created it:
 * sending the task to the back, opening a payment URL, and forwarding an analytics event string.
 */
package com.velsafen.xiaobai;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import lib.analytics.mtj.MtjAgent;
import lib.helper.core.CheckUtil;

/**
 * 自定义接口
 */
class NativeMethodHandler implements MethodChannel.MethodCallHandler {
  final MainActivity activity;
  NativeMethodHandler(final MainActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Every call that completes, including "badAll" and unknown method names which do nothing,
    // answers success(true); any exception, such as an empty argument or an ACTION_VIEW intent no
    // app can handle, is reported as error code "500" with the exception message.
    try {
      Object argumentMaps = call.arguments;
      switch (call.method){
        case "badAll": {
          break;
        }
        case "app-native-android-back-desktop": {
          this.activity.moveTaskToBack(false);
          break;
        }
        case "app-native-android-payment-wx-h5": {
          if(CheckUtil.isNotEmpty(argumentMaps) == true){
            // The argument's toString() is parsed as a URI and opened by whatever app handles
            // ACTION_VIEW for it.
            Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(argumentMaps.toString()));
            this.activity.startActivity(jumpIntent);
          }else {
            throw new Exception("微信支付跳转地址不能为空！");
          }
          break;
        }
        // 百度统计
        case "app-native-android-mtj": {
          if(CheckUtil.isNotEmpty(argumentMaps) == true){
            MtjAgent.sendEvent(argumentMaps.toString());

          }else {
            throw new Exception("MTJ 百度统计JSON参数不能为空！");
          }
          break;
        }

        default:
          break;
      }
      result.success(true);
    } catch (Exception e) {
      e.printStackTrace();
      result.error("500", "Handler fail" , "Please check whether the params is wrong, error details: " + e.getMessage());
    }

  }
}
