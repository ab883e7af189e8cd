/*
 * Static device helpers: a formatted clock string, telephony identifiers, tones and vibration, and
 * one shared partial wake lock. The telephony getters read from TelephonyManager, which needs
 * phone-state permission, and vibration needs the vibrate permission. acquireWakeLock and
 * releaseWakeLock work on the single static wakeLock, so across all callers there is at most one
 * lock held through this class.
 */
package com.bratetra.lib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

public class DeviceUtils {

	public static PowerManager.WakeLock wakeLock = null;

	/**
	 * 取得当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// In Android's DateFormat "kk" is the hour from 1 to 24, so half past midnight prints as
		// 24:30.
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
	}

	/**
	 * 获取设备的IMEI号
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	/**
	 * 获取sim卡的IMSI号
	 */
	public static String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 获取电话号码
	 */
	public static String getNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number can be null when the SIM doesn't store one; the fallback is the SIM
		// serial, so the result is not always a phone number.
		String number = telephonyManager.getLine1Number();
		if (number == null) {
			number = telephonyManager.getSimSerialNumber();
		}
		return number;
	}

	/**
	 * 响铃
	 */
	public static void playTone() {
		// Plays the short beep on the system stream at full volume; each call builds a new
		// generator.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
	}

	public static void playTone(int ToneType) {
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneType);
		}
	}

	/**
	 * 响铃、震动
	 * 
	 * @param context
	 * @param ToneType
	 * @param milliseconds
	 */
	public static void playToneAndVibrator(Context context, int ToneType, long milliseconds) {
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneType);
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for the given number of milliseconds.
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 震动
	 * 
	 * @param context
	 * @param milliseconds
	 */
	public static void playVibrator(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 释放设备电源
	 */
	public static void releaseWakeLock() {
		if (wakeLock != null) {
			// Cleared after release so a second call does nothing.
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 获取唤醒锁，保持CPU运行
	 */
	public static void acquireWakeLock(Context context) {
		// A held lock is released before it is replaced, so the static field never loses track of
		// a lock that is still held; a lock no longer held is simply overwritten.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The tag is the caller context's class name; acquire has no timeout, so the CPU stays
		// awake until releaseWakeLock.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getCanonicalName());
		wakeLock.acquire();
	}
}
