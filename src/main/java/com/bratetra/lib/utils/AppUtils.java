/*
 * Reads the running app's version code and display label from the PackageManager, using the
 * Context's own package name.
 */
package com.bratetra.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 * 
 */
public class AppUtils {

	/**
	 * 当前版本号，取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 应用名称
	 */
	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
