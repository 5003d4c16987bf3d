// Stand-in for the Baidu MTJ analytics plugin (lib.analytics.mtj.MtjAgent) of the Flutter host:
// events are only kept in a list a test can read.
package lib.analytics.mtj;

import java.util.ArrayList;
import java.util.List;

public class MtjAgent {
	/** 收到的事件 JSON */
	public static final List<String> events = new ArrayList<String>();

	public static void sendEvent(String json) {
		events.add(json);
	}
}
