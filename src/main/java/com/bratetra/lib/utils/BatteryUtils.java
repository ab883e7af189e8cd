/*
 * Reads battery figures from the sticky ACTION_BATTERY_CHANGED intent, either fetched from the
 * system or handed in by a caller such as a receiver. Each getter reads one extra, with -1 when it
 * is absent. The status, plugged, temperature, health and technology getters also overwrite the
 * shared public DESCRIBE with a label, so DESCRIBE only reflects the latest of those calls. The
 * intent is a snapshot: values stay fixed until a new instance is built.
 */
package com.bratetra.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池信息
 * 
 */
public class BatteryUtils {

	public BatteryUtils(Context context) {
		// A null receiver returns the current sticky broadcast without registering anything, so
		// nothing has to be unregistered later.
		intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public BatteryUtils(Intent intent) {
		this.intent = intent;
	}

	/**
	 * Snapshot that every getter reads, so it must not be null.
	 */
	private Intent intent;
	/**
	 * 最近一次查询结果的描述
	 */
	public String DESCRIBE;

	/**
	 * 获取电池当前电量
	 * @return
	 */
	public int getLevel() {
		// Level is measured against getScale, e.g. level 45 with scale 50 is 45*100/50 = 90
		// percent.
		return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	}

	/**
	 * 获取电池当前电量总量,如:50（表示电池总共50个单位) 如:100(表示电池总共100个单位)
	 * 
	 * @return
	 */
	public int getScale() {
		return intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	}

	/**
	 * 获取电池的状态码 1为未知 2为正在充电 3为正在放电 4为未充电 5为已充满
	 * 
	 * @return
	 */
	public int getStatus() {
		// Codes outside the listed cases, including the -1 default, leave DESCRIBE holding text
		// from an earlier call.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		switch (status) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			DESCRIBE = "电池状态：未知";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			DESCRIBE = "电池状态：正在充电中";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			DESCRIBE = "电池状态：正在放电中";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			DESCRIBE = "电池状态：未充电";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			DESCRIBE = "电池状态：满电";
			break;
		}
		return status;
	}

	/**
	 * 获取电源种类 0代码没有连接上电源 1代表连接ac电源 2代表连接usb电源 4代表无线充电
	 * 
	 * @return
	 */
	public int getPlugged() {
		// 0 (running on battery) and the -1 default match no case, so DESCRIBE keeps its earlier
		// text.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			DESCRIBE = "充电类型：充电器";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			DESCRIBE = "充电类型：USB";
			break;
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			DESCRIBE = "充电类型：无线";
			break;
		}
		return plugged;
	}

	public int getVoltage() {
		return intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
	}

	/**
	 * 电池温度:
	 * 
	 * @return 参考值：351则表示为35.1摄氏度
	 */
	public int getTemperature() {
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		// The extra is in tenths of a degree and integer division truncates, e.g. 351 becomes "35
		// ℃"; a missing extra (-1) shows 0.
		DESCRIBE = "电池温度：" + temperature / 10 + " ℃";
		return temperature;
	}

	/**
	 * 电池健康情况：返回2为健康 3为过热 4为没电 5为电压过高 6为未知错误
	 */
	public int getHealth() {
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			DESCRIBE = "电池健康情况：未知";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			DESCRIBE = "电池健康情况：良好";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			DESCRIBE = "电池健康情况：过热";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			DESCRIBE = "电池健康情况：没电";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			DESCRIBE = "电池健康情况：电压过高";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			DESCRIBE = "电池健康情况：未知错误";
			break;
		}
		return health;
	}

	/**
	 * 电池技术获取电池的类型，如：Li-ion
	 * 
	 * @return
	 */
	public String getTechnology() {
		// getStringExtra gives null when the extra is missing, and DESCRIBE then ends in "null".
		String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		DESCRIBE = "电池技术：" + technology;
		return technology;
	}
}
