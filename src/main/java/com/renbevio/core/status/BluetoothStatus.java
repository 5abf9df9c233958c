/*
 * Drives the default Bluetooth adapter for the inherited state machine. enable and disable turn
 * the radio on or off under a per-instance lock, and notifyEnabled or notifyDisabled pass the new
 * state to the data-change listener. A receiver for adapter state broadcasts is registered at
 * construction, and release removes it and cancels the timer.
 */
package com.renbevio.core.status;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.renbevio.core.listeners.OnDataChangeListener;
import com.renbevio.tools.AppLogger;

public class BluetoothStatus extends StatusData {
	private static final String TAG = BluetoothStatus.class.getName();
	private BluetoothAdapter adapter;
	private Context appContext;
	private OnDataChangeListener listener;
	private long delay;
	Integer lock;
	
	private BroadcastReceiver receiver = new BluetoothReceiver(this);
	
	public BluetoothStatus(Context context, OnDataChangeListener listener) {
		super(context, "BTOOTH");
		this.appContext = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.listener = listener;
		// new Integer gives each instance its own monitor object, so two statuses never share a
		// lock.
		lock = new Integer(0);
		appContext.registerReceiver(receiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
		this.delay = 5000L;
	}

	public void release() {
		// This undoes the constructor's single registration, so release should run only once.
		appContext.unregisterReceiver(receiver);
		timer.cancel();
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setBluetoothEnabled(boolean enabled) {
		try {
			// A null adapter, as on a device without Bluetooth, makes this a no-op, and any
			// exception from the adapter is logged and swallowed.
			if (adapter != null) {
				if (enabled) {
					adapter.enable();
				} else {
					adapter.disable();
				}
			}
		} catch (Exception e) {
			AppLogger.logErrorWithException(TAG, "Exception on setBToothConnection("
					+ enabled + ")", e);
		}
	}

	@Override
	protected void enable() {
		AppLogger.logDebug(TAG, "Start enable()");
		synchronized (lock) {
			setBluetoothEnabled(true);
		}
		AppLogger.logDebug(TAG, "End enable()");
	}

	@Override
	protected void disable() {
		AppLogger.logDebug(TAG, "Start disable()");
		synchronized (lock) {
			setBluetoothEnabled(false);
		}
		AppLogger.logDebug(TAG, "End disable()");
	}

	@Override
	protected void notifyEnabled() {
		AppLogger.logDebug(TAG, "Start enabled()");
		listener.onDataChanged(true);
		AppLogger.logDebug(TAG, "End enabled()");
	}

	@Override
	protected void notifyDisabled() {
		AppLogger.logDebug(TAG, "Start disabled()");
		listener.onDataChanged(false);
		AppLogger.logDebug(TAG, "End disabled()");
	}

	@Override
	protected long getDelay() {
		return delay;
	}
}
