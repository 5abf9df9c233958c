/*
 * Turns any broadcast it receives into an air-mode change broadcast with enabled true, the
 * counterpart of NightModeOffReceiver, which sends the same action with false.
 */
package com.renbevio.core.managers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

/**
 * Broadcast receiver for turning on Night mode
 */
public class NightModeOnReceiver extends BroadcastReceiver {

	private static final String TAG = NightModeOnReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		AppLogger.logDebug(TAG, "Start onReceive()");
		
		// The incoming intent and its extras are not read.
		Intent i = new Intent("com.renbevio.action.airmode.changed");
		i.putExtra("enabled", true);
		context.sendBroadcast(i);
		
		AppLogger.logDebug(TAG, "End onReceive()");
	}

}
