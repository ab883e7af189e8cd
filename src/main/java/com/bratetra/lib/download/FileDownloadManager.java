/*
 * Wraps the system DownloadManager so a package download can be queued, then its status and local
 * file looked up by the id the queue returns. Each getInstance call builds a fresh wrapper, so
 * callers must keep the download id themselves to query it later.
 */
package com.bratetra.lib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * 系统 DownloadManager 下载
 */
public class FileDownloadManager {
	private Context context;
	private DownloadManager dm;

	private FileDownloadManager(Context context) {
		// Keeps the application Context instead of the caller's, so an Activity passed in is not
		// held by the wrapper.
		this.context = context.getApplicationContext();
		dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static FileDownloadManager getInstance(Context context) {
		return new FileDownloadManager(context);
	}

	/**
	 * 加入下载队列，文件存到应用的外部存储下载目录
	 * 
	 * @return 下载id
	 */
	public long startDownload(String url, String title, String description, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType("application/vnd.android.package-archive");
		return dm.enqueue(request);
	}

	/**
	 * 下载状态，查不到时为 -1
	 */
	public int getDownloadStatus(long downloadId) {
		// Stays -1 when the query gives no cursor or no row for the id.
		int status = -1;
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
		if (c != null) {
			if (c.moveToFirst()) {
				status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
			c.close();
		}
		return status;
	}

	public Uri getDownloadUri(long downloadId) {
		return dm.getUriForDownloadedFile(downloadId);
	}

	public DownloadManager getDm() {
		return dm;
	}
}
