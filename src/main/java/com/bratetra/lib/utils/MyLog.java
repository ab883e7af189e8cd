/*
 * Wraps logcat with optional appending to a daily text file. Each level has a short form that logs
 * under the shared TAG and a tag, message and dump form. isDebug gates only logcat output; dump,
 * or the Throwable form of e, starts a thread that appends a timestamped line through write. write
 * is synchronized so threads append whole lines, and the file path comes from LOG_DIR, which init
 * sets before file logging is used.
 */
package com.bratetra.lib.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {

	/**
	 * 调试标识符
	 */
	public static boolean isDebug = true;
	/**
	 * Tag used by every short, one-argument form.
	 */
	public static String TAG = "Log";
	/**
	 * Relative until init replaces it.
	 */
	public static String LOG_DIR = "LOG";
	public static final String log_FileName = "_log.txt";

	private MyLog() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, "--> " + msg);
		}
	}

	/**
	 * dump does not depend on isDebug, so lines still reach the file when logcat output is off.
	 */
	public static void d(String tag, String msg, boolean dump) {
		if (isDebug) {
			Log.d(tag, "--> " + msg);
		}
		if (dump) {
			save("d", tag, msg);
		}
	}

	/**
	 * 获得当前日期，格式 yyyy-MM-dd
	 * */
	@SuppressLint("SimpleDateFormat")
	private static String date() {
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
		String date = dff.format(new Date(System.currentTimeMillis()));
		return date;
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, "--> " + msg);
		}
	}

	public static void e(String tag, String msg, boolean dump) {
		if (isDebug) {
			Log.e(tag, "--> " + msg);
		}
		if (dump) {
			save("e", tag, msg);
		}
	}

	public static void e(final String tag, final Throwable throwable) {
		// This form always writes to the file; there is no dump flag.
		final String msg = getStackTraceString(throwable);
		if (isDebug) {
			Log.e(tag, "--> " + msg);
		}
		new Thread() {
			public void run() {
				write(time() + "<catch> " + tag + "--> " + msg + "\n");
			}
		}.start();
	}

	/**
	 * 日志文件全路径
	 */
	public static String getFile() {
		File file = new File(LOG_DIR);
		// 文件夹不存在时，创建其文件夹
		if (!file.exists()) {
			file.mkdirs();
		}
		// Builds LOG_DIR + separator + yyyy-MM-dd + "_log.txt", so each calendar day gets its own
		// file.
		file = new File(file + File.separator + date() + log_FileName);
		return file.toString();
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		Throwable t = tr;
		while (t != null) {
			// An UnknownHostException anywhere in the cause chain yields an empty string, so the
			// caller logs no stack trace.
			if (t instanceof UnknownHostException) {
				return "";
			}
			t = t.getCause();
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, "--> " + msg);
		}
	}

	public static void i(String tag, String msg, boolean dump) {
		if (isDebug) {
			Log.i(tag, "--> " + msg);
		}
		if (dump) {
			save("i", tag, msg);
		}
	}

	public static void init(String path) {
		if (TextUtils.isEmpty(path)) {
			// A null or empty path becomes the separator, giving "/LOG"; path is joined directly,
			// so it must end with a separator, e.g. "/data/x/" gives "/data/x/LOG".
			path = File.separator;
		}
		LOG_DIR = path + "LOG";
	}

	private static void save(final String type, final String tag, final String msg) {
		// A new thread per line, so lines from close calls may land in the file in a different
		// order.
		new Thread() {
			public void run() {
				write(time() + "<" + type + "> " + tag + " --> " + msg + "\n");
			}
		}.start();
	}

	/**
	 * 获得当前日期时间，格式 [yyyy-MM-dd HH:mm:ss]
	 */
	@SuppressLint("SimpleDateFormat")
	private static String time() {
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dff.format(new Date(System.currentTimeMillis()));
		return "[" + time + "] ";
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, "--> " + msg);
		}
	}

	public static void v(String tag, String msg, boolean dump) {
		if (isDebug) {
			Log.v(tag, "--> " + msg);
		}
		if (dump) {
			save("v", tag, msg);
		}
	}
	public static void w(String msg) {
		if (isDebug) {
			Log.w(TAG, "--> " + msg);
		}
	}

	public static void w(String tag, String msg, boolean dump) {
		if (isDebug) {
			Log.w(tag, "--> " + msg);
		}
		if (dump) {
			save("w", tag, msg);
		}
	}

	public static synchronized void write(String str) {
		try {
			// Opens in append mode and closes after each line; on IOException the trace is printed
			// and the line is lost.
			FileWriter fw = new FileWriter(getFile(), true);
			try {
				fw.write(str);
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
