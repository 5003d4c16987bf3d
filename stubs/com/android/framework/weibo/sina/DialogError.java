// Stand-in for the Sina Weibo SDK copy's com.android.framework.weibo.sina.DialogError.
package com.android.framework.weibo.sina;

public class DialogError extends Throwable {
}
