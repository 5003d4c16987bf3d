package com.android.framework;

import com.android.framework.util.LogUtil;

/**
 * 安装回调（SDK 35 已无 IPackageInstallObserver，安装改由系统安装界面完成）
 */
public class PackageInstalled {
	public void packageInstalled(String packageName, int returnCode) {
		LogUtil.Log("package installed:" + packageName + " code:" + returnCode);
	}
}
