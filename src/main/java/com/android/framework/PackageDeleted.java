package com.android.framework;

import android.content.pm.IPackageDeleteObserver;

import com.android.framework.util.LogUtil;

/**
 * 卸载回调：returnCode 为 1 表示成功（或包不存在）
 */
public class PackageDeleted extends IPackageDeleteObserver.Stub {
	public void packageDeleted(String packageName, int returnCode) {
		LogUtil.Log("package deleted:" + packageName + " code:" + returnCode);
	}
}
