// Stand-in for the push plugin of the Flutter host (lib.helper.core.UploadManager): push set-up
// does nothing here.
package lib.helper.core;

import android.app.Application;
import android.content.Context;

public class UploadManager {

	public UploadManager(Application application, Context context) {
	}

	/** 初始化推送 */
	public void a() {
	}
}
