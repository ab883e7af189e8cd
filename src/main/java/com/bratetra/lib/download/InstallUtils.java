/*
 * Decides whether a downloaded APK is newer than the running app and, if so, hands it to the
 * system installer; otherwise it reports why a download is missing. install_Uri resolves a
 * DownloadManager content Uri to its local file path and reads the archive's package info with
 * getApkInfo. It launches an ACTION_VIEW intent only when compare finds the same package name with
 * a higher versionCode. install_Id maps a download id to its Uri and, when there is none, logs the
 * paused and failed rows that DownloadManager currently holds.
 */
package com.bratetra.lib.download;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * InstallUtils
 * 安装工具类
 */
public class InstallUtils {

	public static PackageInfo getApkInfo(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		// GET_ACTIVITIES is requested but only packageName and versionCode are read; null means
		// the file could not be parsed as an APK.
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			Log.i("InstallUtils", "apk name:" + info.packageName + "\napk version:" + info.versionCode);
			return info;
		}
		return null;
	}

	/**
	 * Returns true only when the archive has this app's package name and a strictly greater
	 * versionCode: archive 12 against installed 11 gives true, while equal codes, another package
	 * or a null archive give false.
	 */
	public static boolean compare(PackageInfo packageInfo, Context context) {
		boolean boo = false;
		if (packageInfo != null) {
			String packageName = context.getPackageName();
			if (packageInfo.packageName.equals(packageName)) {
				try {
					// If looking up the app's own package fails, the result stays false.
					PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
					Log.i("InstallUtils", "local name:" + packageName + "\nlocal version:" + info.versionCode);
					boo = packageInfo.versionCode > info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return boo;
	}

	/**
	 * 安装
	 * 
	 * @param context
	 * @param path
	 * @return
	 * 
	 * 需要权限
	 * </>"android.permission.REQUEST_INSTALL_PACKAGES"
	 */
	public static boolean install_Uri(Context context, Uri path) {
		boolean boo = false;
		try {
			// A download manager's content Uri names no file; its download record gives the file.
			String file = path.getPath();
			if ("content".equals(path.getScheme())) {
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// ContentUris.parseId reads the trailing number of the Uri as the download id; a
				// content Uri without a numeric last segment throws, and the method returns false.
				Cursor c = dm.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(path)));
				if (c.moveToFirst()) {
					file = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
				}
				c.close();
			}
			PackageInfo packageInfo = getApkInfo(context, file);
			if (compare(packageInfo, context)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The installer receives the original Uri, not the resolved file path.
				intent.setDataAndType(path, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				boo = true;
			}else{
				// This toast also appears when the file is not an APK or belongs to another
				// package, because compare returns false in those cases too.
				Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boo;
	}

	/**
	 * 安装
	 * 
	 * @param context
	 * @param id
	 */
	public static void install_Id(Context context, long id) {
		try {
			DownloadManager fdm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// getUriForDownloadedFile returns null when the download did not finish successfully,
			// and that case is treated as a failed download.
			Uri uri = fdm.getUriForDownloadedFile(id);
			if (uri != null) {
				install_Uri(context, uri);
			}else {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				//下载失败原因
				String str_Paused = pausedReason(fdm);
				String str_Failed = failReason(fdm);
				
				String str_fail = "下载失败\n";
				if (!TextUtils.isEmpty(str_Paused)) {
					str_fail += str_Paused;
				}
				if (!TextUtils.isEmpty(str_Failed)) {
					str_fail += str_Failed;
				}
				
				// The assembled text is only logged; the user sees just the short toast above.
				Log.w("InstallUtils", str_fail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String pausedReason(DownloadManager fdm){
		String str = "";
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PAUSED);
		Cursor c = fdm.query(query);
		// Column indexes are looked up once, before the loop.
		int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
		int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
		int sizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
		int downIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		// Each row replaces str, so only the last paused row is returned; an empty cursor returns
		// an empty string.
		while (c.moveToNext()) {
			String title = c.getString(titleIdx);
			int size = c.getInt(sizeIdx);
			int downloadedSize = c.getInt(downIdx);
			int reason = c.getInt(reasonIdx);
			// Reason codes without a matching case keep their decimal text.
			String reasonString = String.valueOf(reason);
			switch (reason) {
			case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
				reasonString = "PAUSED_QUEUED_FOR_WIFI";
				break;
			case DownloadManager.PAUSED_UNKNOWN:
				reasonString = "PAUSED_UNKNOWN";
				break;
			case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
				reasonString = "PAUSED_WAITING_FOR_NETWORK";
				break;
			case DownloadManager.PAUSED_WAITING_TO_RETRY:
				reasonString = "PAUSED_WAITING_TO_RETRY";
				break;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(title).append("\n");
			sb.append(reasonString).append("\n");
			// The result has three lines: title, reason, and downloaded/total bytes.
			sb.append("Downloaded ").append(downloadedSize).append(" / ").append(size);
			str = sb.toString();
		}
		c.close();
		return str;
	}
	

	private static String failReason(DownloadManager fdm){
		String str = "";
		DownloadManager.Query query = new DownloadManager.Query();
		// Same row handling as pausedReason but over failed downloads and the ERROR_ reason codes;
		// again only the last row is returned.
		query.setFilterByStatus(DownloadManager.STATUS_FAILED);
		Cursor c = fdm.query(query);
		int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
		int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
		int sizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
		int downIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		while (c.moveToNext()) {
			String title = c.getString(titleIdx);
			int size = c.getInt(sizeIdx);
			int downloadedSize = c.getInt(downIdx);
			int reason = c.getInt(reasonIdx);
			// Unmatched error codes keep their decimal text.
			String reasonString = String.valueOf(reason);
			switch (reason) {
			case DownloadManager.ERROR_CANNOT_RESUME:
				reasonString = "ERROR_CANNOT_RESUME";
				break;
			case DownloadManager.ERROR_DEVICE_NOT_FOUND:
				reasonString = "ERROR_DEVICE_NOT_FOUND";
				break;
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
				reasonString = "ERROR_FILE_ALREADY_EXISTS";
				break;
			case DownloadManager.ERROR_FILE_ERROR:
				reasonString = "ERROR_FILE_ERROR";
				break;
			case DownloadManager.ERROR_HTTP_DATA_ERROR:
				reasonString = "ERROR_HTTP_DATA_ERROR";
				break;
			case DownloadManager.ERROR_INSUFFICIENT_SPACE:
				reasonString = "ERROR_INSUFFICIENT_SPACE";
				break;
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
				reasonString = "ERROR_TOO_MANY_REDIRECTS";
				break;
			case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
				reasonString = "ERROR_UNHANDLED_HTTP_CODE";
				break;
			case DownloadManager.ERROR_UNKNOWN:
				reasonString = "ERROR_UNKNOWN";
				break;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(title).append("\n");
			sb.append(reasonString).append("\n");
			sb.append("Downloaded ").append(downloadedSize).append(" / ").append(size);
			str = sb.toString();
		}
		c.close();
		return str;
	}
}
