/*
 * Plain stand-in for Bugly's CrashReport: the real SDK sends crash reports to
 * its own servers, which are not reached from here. It reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
