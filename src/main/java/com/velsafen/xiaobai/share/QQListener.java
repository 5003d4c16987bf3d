/*
 * Contract for reporting how a QQ or Qzone share ended: completed, failed or cancelled.
 */
package com.velsafen.xiaobai.share;

public interface QQListener {
	public void oncomplete();

	public void onError();

	public void oncancel();
}
