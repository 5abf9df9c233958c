/*
 * Relays each broadcast it receives as a fresh broadcast that carries only the schedule-on action
 * and no extras; the incoming intent's contents are not read.
 */
package com.renbevio.core.managers.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

/**
 * Broadcast receiver that forwards the scheduled switch on alarm
 */
public class ScheduledSwitchOnReceiver extends BroadcastReceiver {

	private static final String TAG = ScheduledSwitchOnReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		AppLogger.logDebug(TAG, "Start onReceive()");
		
		// A blank intent is built, so nothing from the trigger is copied.
		Intent i = new Intent();
		i.setAction("com.renbevio.manager.schedule.on");
		context.sendBroadcast(i);
		
		AppLogger.logDebug(TAG, "End onReceive()");
	}

}
