/*
 * Starts APK downloads through the platform DownloadManager and avoids fetching again when a
 * finished download is already on record. downloadCheck first confirms the downloads provider
 * package is enabled, and otherwise opens its settings page. downloadApk then reads the id stored
 * under KEY_DOWNLOAD_ID in SharedHelper and tries to install that file when its status is
 * successful. Only when that fails does it fall back to download, which enqueues a new job and
 * overwrites the stored id, so only the most recent download id is ever kept.
 */
package com.bratetra.lib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import com.bratetra.lib.utils.AppUtils;
import com.bratetra.lib.utils.SharedHelper;

public class DownloadUtils {
	/**
	 * Preference key shared by download and downloadApk; downloadApk reads -1 back when nothing
	 * was stored.
	 */
	public static final String KEY_DOWNLOAD_ID = "downloadId";
	public static final String TAG = DownloadUtils.class.getSimpleName();

	/**
	 * 跳到下载管理权限设置页
	 */
	public static void showDownloadSetting(Context context) {
		String packageName = "com.android.providers.downloads";
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + packageName));
		// Starting an activity that no app can handle would throw, so the page is opened only when
		// some activity resolves the intent; otherwise nothing happens.
		if (intentAvailable(context, intent)) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 下载管理权限检查
	 */
	public static boolean canDownloadState(Context context) {
		try {
			String packageName = "com.android.providers.downloads";
			int state = context.getPackageManager().getApplicationEnabledSetting(packageName);
			// Any of the three disabled states counts as unusable; the default and enabled states
			// both pass and reach the true at the end.
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
					state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean intentAvailable(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * 用DownloadManager下载
	 * 
	 * @param url
	 * @param title
	 * @param fileName
	 */
	public static void download(Context context, String url, String title, String fileName) {
		FileDownloadManager manager = FileDownloadManager.getInstance(context);
		long newId = manager.startDownload(url, title, "下载完成后点击打开", fileName);
		// Saving the new id lets a later downloadApk find this job, and it replaces any earlier
		// id.
		SharedHelper.putLong(context, KEY_DOWNLOAD_ID, newId);
		Log.i(TAG, "start download " + newId);
	}

	/**
	 * 开始下载Apk，下载前检查
	 */
	public static void downloadApk(Context context, String downUrl, String title, String fileName) {
		long downloadId = SharedHelper.getLong(context, KEY_DOWNLOAD_ID, -1L);
		if (downloadId != -1L) {
			FileDownloadManager fdm = FileDownloadManager.getInstance(context);
			int status = fdm.getDownloadStatus(downloadId);
			// Only a successful download is reused; pending, running, paused or failed jobs fall
			// through to a fresh download, and their old record is not removed.
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				// 查询下载文件Uri
				Uri uri = fdm.getDownloadUri(downloadId);
				if (uri != null) {
					if (InstallUtils.install_Uri(context, uri)) {
						return;
					} else {
						// install_Uri returns false when the APK is not newer or the installer
						// could not be started, so the stale download is removed from
						// DownloadManager before a new one is enqueued.
						fdm.getDm().remove(downloadId);
					}
				}
			}
		}
		download(context, downUrl, title, fileName);
	}

	/**
	 * 检查是否有管理权限，进行下载
	 */
	public static void downloadCheck(Context context, String downUrl, String fileName) {
		// 检查是否有下载权限，若没有，则申请开启
		if (!DownloadUtils.canDownloadState(context)) {
			Toast.makeText(context, "请先启用下载服务！", Toast.LENGTH_SHORT).show();
			DownloadUtils.showDownloadSetting(context);
		} else {
			// 检查下载Url
			if (!TextUtils.isEmpty(downUrl)) {
				downloadApk(context, downUrl, AppUtils.getAppName(context),fileName);
			}
		}
	}

}
