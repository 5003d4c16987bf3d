// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: it keeps its handler (calls from
// Dart reach it through BinaryMessenger.send) and records invokeMethod calls, i.e. what reached
// the Dart side, in a list.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {
	/** invokeMethod 发往 Dart 端的调用 */
	public final List<MethodCall> invoked = new ArrayList<MethodCall>();

	private final BinaryMessenger messenger;
	private final String name;
	MethodCallHandler handler;

	public MethodChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(MethodCallHandler handler) {
		this.handler = handler;
		messenger.channels.put(name, this);
	}

	public void invokeMethod(String method, Object arguments) {
		invoked.add(new MethodCall(method, arguments));
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);
	}
}
