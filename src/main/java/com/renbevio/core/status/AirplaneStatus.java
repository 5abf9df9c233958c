/*
 * Switches airplane mode through the system settings (the Global table on API 17 and later, System
 * before that) and keeps the last requested state and its time in static fields shared by all
 * instances. The inherited state machine calls enable and disable, which go through
 * setAirPlaneMode, and notifyEnabled or notifyDisabled, which pass the state to an optional
 * listener. The static isAirModeOn reads the same fields, so the radio receivers can skip events
 * around a change.
 */
package com.renbevio.core.status;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.renbevio.core.listeners.OnStateChangeListener;
import com.renbevio.tools.AppLogger;

public class AirplaneStatus extends StatusData {
	private static final String TAG = AirplaneStatus.class.getName();
	private OnStateChangeListener listener;
	/**
	 * Milliseconds the filter task waits before the dynamic return switches the radio back on;
	 * 5000 unless setDelay changes it.
	 */
	private long delay;
	
	public AirplaneStatus(Context context, OnStateChangeListener listener) {
		super(context, "AIRPLANE");
		this.listener = listener;
		this.delay = 5000L;
	}

	public void release() {
		// Stops the timer, which accepts no new tasks afterwards, so release must be the last call
		// on the instance.
		timer.cancel();
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	private static boolean lastAirplaneState = false;
	private static long lastChangeTime;

	private boolean getAirPlaneMode() {
		AppLogger.logDebug(TAG, "Start getAirPlaneMode()");
		// Android 4.2 moved the setting to the global table.
		boolean isEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				? Settings.Global.getInt(super.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
				: Settings.System.getInt(super.context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)) == 1;
		AppLogger.logDebug(TAG, "End getAirPlaneMode(" + isEnabled + ")");
		return isEnabled;
	}

	private void setAirPlaneMode(boolean enabled) {
		AppLogger.logDebug(TAG, "Start setAirPlaneMode(" + enabled + ")");
		// These are recorded before the comparison, so even a request that matches the current
		// setting restarts the window that isAirModeOn reports.
		lastAirplaneState = enabled;
		lastChangeTime = System.currentTimeMillis();
		if (getAirPlaneMode() != enabled) {
			// up the status flag
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				Settings.Global.putInt(super.context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
			else
				Settings.System.putInt(super.context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
			// send event
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", enabled);
			super.context.sendBroadcast(intent);
		}
		AppLogger.logDebug(TAG, "End setAirPlaneMode()");
	}
	

	@Override
	protected void enable() {
		AppLogger.logDebug(TAG, "Start enabled()");
		setAirPlaneMode(true);
		AppLogger.logDebug(TAG, "End enabled()");
	}

	@Override
	protected void disable() {
		AppLogger.logDebug(TAG, "Start disabled()");
		setAirPlaneMode(false);
		AppLogger.logDebug(TAG, "End disabled()");
	}

	@Override
	protected void notifyEnabled() {
		if (listener != null) {
			listener.onStateChanged(true);
		}
	}

	@Override
	protected void notifyDisabled() {
		if (listener != null) {
			listener.onStateChanged(false);
		}
	}

	@Override
	protected long getDelay() {
		return delay;
	}
	
	// true while airplane mode is on or within 5 seconds of the last change made here
    public synchronized static boolean isAirModeOn() {
    	AppLogger.logDebug(TAG, "Start isAirModeOn()");
		long now = System.currentTimeMillis();
		// Example: a change at t=1000 and now=5500 gives 4500, so this returns true even if the
		// state was set to false. Before any change lastChangeTime is 0, so the difference is huge
		// and only lastAirplaneState counts.
		boolean retVal = (now-lastChangeTime <= 5000)	|| 	lastAirplaneState;

		AppLogger.logDebug(TAG, "  time:" + (now-lastChangeTime));
		AppLogger.logDebug(TAG, "End isAirModeOn(" + lastAirplaneState + ")");
		return retVal;
    }
    
}
