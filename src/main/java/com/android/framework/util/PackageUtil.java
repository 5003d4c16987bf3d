/*
 * Uninstall and install helpers driven from an Activity. Both first ask
 * PackageManager.getPackageInfo with GET_UNINSTALLED_PACKAGES whether the package is known, then
 * pick a path. Deletion goes through PackageManager.deletePackage with the PackageDeleted
 * callback, and installation opens the system viewer for the APK file.
 */
package com.android.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.android.framework.PackageDeleted;
import com.android.framework.PackageInstalled;

import java.io.File;

public class PackageUtil {

	
	public void deletePackage(
			String pkgName,
			Activity aty,
			PackageDeleted pd) {
		try {
			// DELETE_ALL_USERS serves only as a "package found" marker: the real delete call
			// passes 0 as flags. An unknown package gets the callback directly with code 1, and
			// any exception is swallowed.
			int installFlags = 0;
			PackageManager pm = aty.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (pi != null) {
					installFlags |= PackageManager.DELETE_ALL_USERS;
				}
			} catch (NameNotFoundException e) {
			}
			if ((installFlags & PackageManager.DELETE_ALL_USERS) != 0) {
				pm.deletePackage(pkgName, pd, 0);
			} else {
				pd.packageDeleted(pkgName, 1);
				LogUtil.Log("no installed package:" + pkgName);
			}
		} catch (Exception e) {
		}
	}
	public void installPackage(String file,String pkgName,
			Activity aty,
			PackageInstalled ps) {
		// INSTALL_REPLACE_EXISTING only chooses which log line is written; it never reaches the
		// install intent.
		int installFlags = 0;
		Uri packageUri = Uri.fromFile(new File(file));
		PackageManager pm = aty.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pi != null) {
				installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
			}
		} catch (NameNotFoundException e) {

		}
		if ((installFlags & PackageManager.INSTALL_REPLACE_EXISTING) != 0) {
			LogUtil.Log("Replacing package:" + pkgName);
		}else{
			LogUtil.Log("new package:" + pkgName);
		}
		// Passes on the installer package name this Activity was started with, possibly null, with
		// the APK opened under the package-archive MIME type.
		String installerPackageName = aty.getIntent().getStringExtra(
				Intent.EXTRA_INSTALLER_PACKAGE_NAME);
		aty.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(packageUri, "application/vnd.android.package-archive")
				.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, installerPackageName));
	}
}
