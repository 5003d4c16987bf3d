// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the link to the Dart side):
// it keeps the channels that have a handler, by name, and send() plays a call from Dart.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
	final Map<String, MethodChannel> channels = new HashMap<String, MethodChannel>();

	/** Dart 端在 channel 上调用 method */
	public void send(String channel, MethodCall call, MethodChannel.Result result) {
		channels.get(channel).handler.onMethodCall(call, result);
	}
}
