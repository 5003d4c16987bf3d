/*
 * A two-step lifecycle contract: initialize sets an object up and destory tears it down.
 */
package com.android.framework.util.view;

public interface I_ManagedObject {
	public void initialize();

	public void destory();
}
