/*
 * A widget contract that adds a requested size and a configuration step to the lifecycle. Its
 * constants mirror the platform's layout size values.
 */
package com.android.framework.util.view;

import android.view.ViewGroup.LayoutParams;

public interface I_Widget extends I_ManagedObject {
	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT; // -2
	public static final int match_parent = LayoutParams.MATCH_PARENT; // -1

	public void setViewSize(int width, int height);

	public void configureThisWidget();
}
