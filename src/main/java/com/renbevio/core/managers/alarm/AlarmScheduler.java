package com.renbevio.core.managers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

import java.util.Calendar;

/**
 * The alarm scheduler class exposes the <code>start</code> and <code>end</code> public methods.
 */
public class AlarmScheduler {

	private static final String TAG  = AlarmScheduler.class.getName();

	private Context context;
	private AlarmManager alarmManager;
	private PendingIntent onIntent;
	private PendingIntent offIntent;

	/**
	 * Creates the scheduler for the given context
	 */
	public AlarmScheduler(Context context) {
		this.context = context; 

		// The alarm service is looked up once and used for every schedule and cancel.
		alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
		onIntent  = null;
		offIntent = null;
	}

	/**
	 * Initialize and start the AlarmScheduler
	 * <p>
	 * @param  startTime daily time to turn night mode on
	 * @param  endTime daily time to turn night mode off
	 */
	public void start(Calendar startTime, Calendar endTime) {

		AppLogger.logDebug(TAG, "Start start(" + 
				startTime.getTime() + "," + 
				endTime.getTime() +  
				")");

		// Clears any earlier alarms first, so calling start again replaces the schedule instead of
		// adding to it.
		cancel();

		// The action string is the receiver's class name, so delivery depends on a matching intent
		// filter.
		Intent alarmIntent = new Intent(NightModeOnReceiver.class.getName());
		// Request code 0 and flags 0 with a different action give a separate PendingIntent from
		// the off one.
		onIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		// Repeats every 24 hours from startTime. If startTime is already past, the first alarm
		// fires right away.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
				startTime.getTimeInMillis(), 
				AlarmManager.INTERVAL_DAY, onIntent);

		alarmIntent = new Intent(NightModeOffReceiver.class.getName());
		offIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				endTime.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, offIntent);

		AppLogger.logDebug(TAG, "End start()");
	}

	/**
	 * End / stop the AlarmScheduler
	 */
	public void end(){

		AppLogger.logDebug(TAG, "Start end()");

		// Alarms are cancelled before the off broadcast, so a pending on alarm cannot turn night
		// mode back on afterward.
		cancel(); 

		// Turn night mode off right away
		Intent i = new Intent("com.renbevio.action.airmode.changed");
		i.putExtra("enabled", false);
		context.sendBroadcast(i);

		AppLogger.logDebug(TAG, "End end()");
	}

	/**
	 * Cancel alarm intents
	 */
	private void cancel(){

		AppLogger.logDebug(TAG, "Start cancel()");

		if ( onIntent != null ) {
			alarmManager.cancel(onIntent);
			// Also cancels the PendingIntent itself, so a later getBroadcast creates a new one.
			onIntent.cancel();
		}
		if ( offIntent != null ) {
			alarmManager.cancel(offIntent);
			offIntent.cancel();
		}

		AppLogger.logDebug(TAG, "End cancel()");
	}

}
