/*
 * Turns any broadcast it receives into an air-mode change broadcast with enabled false, the same
 * intent that AlarmScheduler.end sends at once.
 */
package com.renbevio.core.managers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

/**
 * Broadcast receiver for turning off Night mode
 */
public class NightModeOffReceiver extends BroadcastReceiver {

	private static final String TAG = NightModeOffReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		AppLogger.logDebug(TAG, "Start onReceive()");
		
		// A blank intent is built, so nothing from the incoming intent is copied.
		Intent i = new Intent();
		i.setAction("com.renbevio.action.airmode.changed");
		i.putExtra("enabled", false);
		context.sendBroadcast(i);
		
		AppLogger.logDebug(TAG, "End onReceive()");
	}

}
