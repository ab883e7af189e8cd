/*
 * Checks that external storage is mounted, gives its root, and resolves or creates folders. Paths
 * come back ending in the separator, so "/a/b" becomes "/a/b/" and a file name can be appended
 * directly.
 */
package com.bratetra.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡（外部存储）
 * 
 */
public class SDCardUtils {

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根路径，以分隔符结尾
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * 取得文件夹，不存在时创建；返回的路径以分隔符结尾
	 */
	public static String getDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
