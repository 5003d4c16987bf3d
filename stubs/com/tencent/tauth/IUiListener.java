// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.IUiListener (share/sign-in answer).
package com.tencent.tauth;

public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError e);

	public void onCancel();
}
