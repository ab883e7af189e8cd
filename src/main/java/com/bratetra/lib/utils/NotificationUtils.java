/*
 * Posts a status-bar notification that opens the app's launch activity, and removes it. show and
 * cancle use the same fixed notify id, so each show replaces the previous notification and cancle
 * removes it whatever ID was given. The ID argument only goes into the PendingIntent request code
 * and an "ID" extra. Builds below Jelly Bean use getNotification with an auto-cancel flag; later
 * ones add defaults, a timestamp and auto-cancel.
 */
package com.bratetra.lib.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@SuppressLint("NewApi")
public class NotificationUtils {

	/**
	 * Notify id shared by show and cancle.
	 */
	private static final int NOTIFICATION_FLAG = 1;

	public static void cancle(Context context) {
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationMgr.cancel(NOTIFICATION_FLAG);
	}

	/**
	 * 状态栏显示通知
	 */
	public static void show(Context context, int ID, String Tittle, String Content, int smallIcon) {

		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification mNotification = null;
		// A tap opens the app at its launch screen.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		/*
		 * Intent.FLAG_ACTIVITY_CLEAR_TOP:如果设置，并且这个Activity正在运行，
		 * 那么在它之上的所有activity都要结束，这个activity将被置于栈顶。 Intent.FLAG_ACTIVITY_NEW_TASK:
		 * 如果设置，这个activity将成为历史堆栈中的一个新任务的开始。
		 */
		intent.putExtra("ID", ID);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code ID keeps PendingIntents for different IDs apart; FLAG_UPDATE_CURRENT
		// refreshes the "ID" extra when an ID is reused.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing; below
		// 16 Builder.build is not available.
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN) {
			mNotification = new Notification.Builder(context).setSmallIcon(smallIcon).setContentTitle(Tittle).setContentText(Content).setContentIntent(contentIntent).getNotification();
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			mNotification = new Notification.Builder(context)
					.setSmallIcon(smallIcon)
					.setContentTitle(Tittle)
					.setContentText(Content)
					.setOnlyAlertOnce(false)
					.setWhen(System.currentTimeMillis())
					.setDefaults(
							Notification.DEFAULT_ALL)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();
		}
		// Fixed id 1, so this replaces any notification posted earlier by this class.
		notificationMgr.notify(NOTIFICATION_FLAG, mNotification);
	}
}
