package com.renbevio.core.managers.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.renbevio.core.listeners.Listener;
import com.renbevio.tools.AppLogger;

/**
 * Schedule manager that uses alarms to send repeating switch on / switch off intents
 */
public class ScheduleManager implements ScheduleController { 
	

	private static final String TAG  = ScheduleManager.class.getName();
	
	private Context context;
	private AlarmManager alarmManager;
	private PendingIntent onIntent;
	private PendingIntent offIntent;
	
	/**
	 * Stored only; no method of this class reads it.
	 */
	private Listener      listener;
	
	

	/**
	 * Creates the manager for the given context
	 */
	public ScheduleManager(Context context) {
		this.context = context; 
		
		alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		onIntent  = null;
		offIntent = null;
	}
	
	
	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Start the repeating on / off alarms
	 * <p>
	 * @param  idleTime idle period in milliseconds
	 * @param  activeTime active period in milliseconds
	 */
	@Override
	public void start(long idleTime, long activeTime) {
		
		AppLogger.logDebug(TAG, "Start start(idletime:" + idleTime + ", active time" + activeTime + ")" );
		
		// Elapsed real time keeps the cycle unaffected by wall clock changes and counts time spent
		// asleep.
		long currentTime = SystemClock.elapsedRealtime();
		
		Intent alarmIntent = new Intent("com.renbevio.core.managers.schedule.ScheduledSwitchOnIntent");
		// Calling start again without stop reuses the same action and request code, and
		// setRepeating then replaces the earlier alarm.
		onIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		// The on alarm fires after idleTime and then once per cycle. For example, idle 60000 and
		// active 30000 fire at t+60 s, t+150 s, and so on.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				currentTime + idleTime, 
				idleTime + activeTime,
				onIntent);

		alarmIntent = new Intent("com.renbevio.core.managers.schedule.ScheduledSwitchOffIntent");
		offIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		// The off alarm fires activeTime after each on alarm, at t+90 s, t+180 s, and so on with
		// the same period.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				currentTime + idleTime + activeTime, idleTime + activeTime, offIntent);
		
		AppLogger.logDebug(TAG, "End start()");	
	}
	
	/**
	 * End / stop the scheduled alarms
	 */
	@Override
	public void stop() {
		
		AppLogger.logDebug(TAG, "Start stop()");
		
		// Alarms and PendingIntents are cancelled but the fields are kept; cancelling twice just
		// repeats the calls.
		if ( onIntent != null ) {
			alarmManager.cancel(onIntent);
			onIntent.cancel();
		}
		if ( offIntent != null ) {
			alarmManager.cancel(offIntent);
			offIntent.cancel();
		}
		
		AppLogger.logDebug(TAG, "End stop()");
	}
	
}
