// Stand-in for the Flutter host activity io.flutter.app.FlutterActivity (the Flutter engine is not
// rebuilt): a plain Activity whose getFlutterView() gives the messenger to Dart.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterActivity extends Activity {
	private final BinaryMessenger messenger = new BinaryMessenger();

	public BinaryMessenger getFlutterView() {
		return messenger;
	}
}
