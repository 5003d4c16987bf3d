// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.WeiboDialogListener.
package com.android.framework.weibo.sina;

import android.os.Bundle;

public interface WeiboDialogListener {
	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(DialogError e);

	public void onCancel();
}
