/*
 * Controls Wi-Fi through WifiManager for the inherited state machine and registers
 * WifiStateReceiver, which reads the Wi-Fi setting and raises external events when it differs from
 * wifiOn. enable and disable switch the radio under the same per-instance lock the receiver holds,
 * and notifyEnabled or notifyDisabled report the new state to the schedule-change listener.
 * release removes the receiver and cancels the timer.
 */
package com.renbevio.core.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.renbevio.core.listeners.OnScheduleChangeListener;
import com.renbevio.tools.AppLogger;

public class WifiStatus extends StatusData {
	static final String TAG = WifiStatus.class.getName();

	private BroadcastReceiver receiver = new WifiStateReceiver(this);

	private Context appContext;
	private OnScheduleChangeListener listener;
	Integer lock;
	/**
	 * Last known Wi-Fi setting, written only by the constructor and the receiver.
	 */
	boolean wifiOn;
	private WifiManager wifiManager;
	private long delay; 
	
	public WifiStatus(Context context, OnScheduleChangeListener listener) {
		super(context, "WIFI");
		this.appContext = context;
		this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		
		this.appContext.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		this.listener = listener;
		this.lock = new Integer(0);
		this.delay = 5000L; // default
		// Taken after the receiver is registered; the receiver compares each broadcast against
		// this value.
		this.wifiOn = isWifiConnectionEnabled();
	}

	public void release() {
		appContext.unregisterReceiver(receiver);
		timer.cancel();
	}
	
	public void setDelay(long delay) {
		this.delay = delay;
	}

	public boolean isWifiConnectionEnabled() {
		AppLogger.logDebug(TAG, "Start getWifiConnectionEnabled()");
		// Reads the stored Wi-Fi on setting, not the adapter state, and a missing setting counts
		// as off through the default 0.
		boolean result = Settings.System.getInt(appContext.getContentResolver(), Settings.System.WIFI_ON, 0) == 1;
		AppLogger.logDebug(TAG, "End getWifiConnectionEnabled(" + result + ")");
		return result;
	}

	public void setWifiConnection(boolean enabled) {
		AppLogger.logDebug(TAG, "Start setWifiConnection(" + enabled + ")");
		try {
			if (enabled) {
				wifiManager.setWifiEnabled(true);
			} else {
				wifiManager.setWifiEnabled(false);
			}
		} catch (Exception e) {
			AppLogger.logErrorWithException(TAG, "Exception on setWifiConnection("
					+ enabled + ")", e);
		}
		AppLogger.logDebug(TAG, "End setWifiConnection()");
	}

	@Override
	protected void enable() {
		AppLogger.logDebug(TAG, "Start enable()");
		synchronized (lock) {
			setWifiConnection(true);
		}
		AppLogger.logDebug(TAG, "End enable()");
	}

	@Override
	protected void disable() {
		AppLogger.logDebug(TAG, "Start disable()");
		synchronized (lock) {
			setWifiConnection(false);
		}
		AppLogger.logDebug(TAG, "End disable()");
	}

	@Override
	protected void notifyEnabled() {
		AppLogger.logDebug(TAG, "Start enabled()");
		listener.onScheduleChanged(true);
		AppLogger.logDebug(TAG, "End enabled()");
	}

	@Override
	protected void notifyDisabled() {
		AppLogger.logDebug(TAG, "Start disabled()");
		listener.onScheduleChanged(false);
		AppLogger.logDebug(TAG, "End disabled()");
	}

	@Override
	protected long getDelay() {
		return delay;
	}
}
