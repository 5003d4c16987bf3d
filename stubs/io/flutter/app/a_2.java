// Stand-in for the Flutter host activity io.flutter.app.a_2 (an obfuscated FlutterActivity; the
// Flutter engine is not rebuilt): a plain Activity whose a() gives the messenger to Dart.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class a_2 extends Activity {
	private final BinaryMessenger messenger = new BinaryMessenger();

	public BinaryMessenger a() {
		return messenger;
	}
}
