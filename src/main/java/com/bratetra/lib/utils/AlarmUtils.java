/*
 * Schedules and cancels broadcast alarms through AlarmManager, each aimed at a caller-given
 * receiver class and tagged with the same fixed action. set parses a time string into a one-shot
 * wake-up alarm, setRepeating fires at once and then every given number of seconds, and cancle
 * rebuilds a matching PendingIntent to remove one. The int ID is passed as the PendingIntent
 * request code, so it is the key that lets a later set replace, or cancle remove, an earlier alarm
 * for the same class. Each method prints and swallows any exception and logs through MyLog without
 * writing to file.
 */
package com.bratetra.lib.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 单次，或即时，闹铃
 * 
 */
public class AlarmUtils {

	/**
	 * Set on every intent here; cancel only finds an alarm whose intent has the same action, class
	 * and request code, because extras are not compared when PendingIntents are matched.
	 */
	public static final String ALARM_ACTION = "android.smy.ALARM_ACTION";
	public static String ID = "ID";
	public static String TYPE = "TYPE";
	public static String TIME = "TIME";
	private static String TAG = "AlarmUtils";

	private AlarmUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 取消
	 * 
	 * @param context
	 * @param cls
	 * @param ID
	 */
	public static void cancle(Context context, Class<?> cls, int ID) {
		try {
			Intent intent = new Intent(context, cls);
			intent.setAction(ALARM_ACTION);
			// FLAG_UPDATE_CURRENT hands back the PendingIntent already registered for this ID, so
			// cancel removes that alarm; no extras are needed for the match.
			PendingIntent pi = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (pi != null) {
				alarmManager.cancel(pi);
				MyLog.i(TAG, "cancle alarm -->" + ID, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param context
	 * @param cls
	 * @param ID
	 * @param type
	 * @param time
	 */
	public static void set(Context context, Class<?> cls, int ID, String type, String time) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Any exception from parsing time ends in the catch block, so no alarm is set and
			// nothing is logged.
			calendar.setTimeInMillis(TransformUtils.StringToDate(time).getTime());
			Intent intent = new Intent(context, cls);
			intent.setAction(ALARM_ACTION);
			intent.putExtra(AlarmUtils.ID, ID);
			intent.putExtra(AlarmUtils.TYPE, type);
			intent.putExtra(AlarmUtils.TIME, time);
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this ID, so the receiver
			// gets these new extras rather than old ones.
			PendingIntent sender = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device; a time already in the past
			// fires straight away.
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			MyLog.i(TAG, "add alarm -->" + ID + "::" + type + "::" + time, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重复性启动
	 * 
	 * @param context
	 * @param class1
	 * @param ID
	 * @param type
	 * @param time
	 *            单位：秒
	 */
	public static void setRepeating(Context context, Class<?> class1, int ID, String type, long time) {
		try {
			Intent intent = new Intent(context, class1);
			intent.setAction(ALARM_ACTION);
			intent.putExtra(TYPE, type);
			intent.putExtra(TIME, time);
			PendingIntent sender = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// First trigger is now; the interval turns seconds into milliseconds, e.g. time 60
			// gives 60000 ms. Here TIME is put as a long and no ID extra is added, unlike set.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time * 1000, sender);
			MyLog.i(TAG, "add repeat alarm -->" + ID + "::" + type + "::" + time + " s", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
