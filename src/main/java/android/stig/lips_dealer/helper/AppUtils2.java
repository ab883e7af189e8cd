/*
 * Provides two app-level helpers: one reads the installed version name through the package
 * manager, and one appends the current stored coordinates to a text log file. The log file is
 * named after the current day, so each calendar day gets its own file.
 */
package android.stig.lips_dealer.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.stig.lips_dealer.App;

import com.bratetra.lib.utils.MyLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils2 {
	
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
	
	// Appends the current location to a per-day text file
	public static void logLocation() {
		try {
			// The pattern has only a date part, so every call made on the same day resolves to the
			// same file in App.gpsDirectory.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String fileName = sdf.format(new Date(System.currentTimeMillis()));
			File f = new File(App.gpsDirectory + File.separator + fileName + ".txt");
			// Appending keeps the day's earlier lines, and the inner finally closes the writer
			// even when the write throws.
			FileWriter fw = new FileWriter(f, true);
			try {
				fw.write(App.dbHelper.getCurrentTime() + " --> LAT: " + App.latitude + " , LON: " + App.longitude + "\n");
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			MyLog.e(App.logTag, e.fillInStackTrace());
		}
	}
	
	/**
	 * Prints the stack trace and returns null if the lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
