// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant: no plugins are
// registered here.
package io.flutter.plugins;

import io.flutter.app.a_2;

public final class GeneratedPluginRegistrant {

	public static void registerWith(a_2 registry) {
	}
}
