/*
 * Callback contract a workspace uses to report its attachment, page changes and scroll offsets.
 */
package com.velsafen.xiaobai.view;

import android.view.View;

public interface FlowIndicator {
	public void setWorkspace(Workspace workspace);
	public void onScreenChanged(View newScreen, int newScreenIndex);
	public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt);

}
