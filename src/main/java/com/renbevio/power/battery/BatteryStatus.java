package com.renbevio.power.battery;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The battery state from the last ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryStatus {

	/**
	 * The levels that have an ic_menu_battery_ drawable.
	 */
	private static final int LEVEL_STEP = 25;

	private int percent = 0;
	private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

	public void update(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scaled to a percentage with integer division, so 150 of 200 gives 75 and 1 of 3 gives
		// 33. A zero or negative scale reports 0 instead of dividing by zero.
		percent = scale > 0 ? level * 100 / scale : 0;
		status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}

	/**
	 * The charge rounded to the nearest level that has a drawable: 0, 25, 50, 75 or 100.
	 */
	public int getLevel() {
		// 37% gives 37 / 25 = 1.48, which rounds to 1, so 25. 38% gives 1.52, which rounds to 2,
		// so 50.
		return Math.round(percent / (float) LEVEL_STEP) * LEVEL_STEP;
	}

	public String getStatusText() {
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return "charging";
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			return "discharging";
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return "not charging";
		case BatteryManager.BATTERY_STATUS_FULL:
			return "full";
		default:
			return "unknown";
		}
	}

	@Override
	public String toString() {
		return percent + "%";
	}
}
