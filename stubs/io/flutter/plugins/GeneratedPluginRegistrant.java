// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant: no plugins are
// registered here.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {

	public static void registerWith(FlutterActivity registry) {
	}
}
