/*
 * Both showShort overloads end in show with LENGTH_SHORT. The int overload first resolves the
 * string resource through the Context.
 */
package com.bratetra.lib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 * 
 */
public class ToastUtils {

	public static void showShort(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
