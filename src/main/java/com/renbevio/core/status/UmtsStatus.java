/*
 * Controls mobile data for the inherited state machine through ConnectivityManager methods reached
 * by reflection, and turns connectivity broadcasts into external events. ConnectivityReceiver
 * calls detectAndChangeUmtsStatus, which compares a fresh reading with mobileDataOn and sends
 * EVENT_EXT_ENABLE or EVENT_EXT_DISABLE only when the two differ; the receiver then stores the
 * reading. enable, disable and the detection all hold the same lock, and notifyEnabled or
 * notifyDisabled report to the process-change listener.
 */
package com.renbevio.core.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

import com.renbevio.core.listeners.OnProcessChangeListener;
import com.renbevio.tools.AppLogger;

public class UmtsStatus extends StatusData {
	static final String TAG = UmtsStatus.class.getName();

	private BroadcastReceiver receiver = new ConnectivityReceiver(this);
	private ConnectivityManager connectivityManager;
	private Context appContext;
	private OnProcessChangeListener listener;
	private Integer lock;
	private long delay;

	/**
	 * Last known mobile-data state, set at construction and after each broadcast;
	 * detectAndChangeUmtsStatus only reads it.
	 */
	boolean mobileDataOn;

	public UmtsStatus(Context context, OnProcessChangeListener listener) {
		super(context, "UMTS");
		this.appContext = context;
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.appContext.registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		this.listener = listener;
		this.lock = new Integer(0);
		this.delay = 5000L; // default
		// The baseline is taken after the receiver is registered, and a reflection failure yields
		// false.
		this.mobileDataOn = getMobileDataEnabled();
	}

	public void release() {
		appContext.unregisterReceiver(receiver);
		timer.cancel();
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	final boolean getMobileDataEnabled() {
		AppLogger.logDebug(TAG, "Start getMobileDataEnabled()");
		boolean result = false;
		try {
			// The method is looked up by name at run time, and any failure, including a missing
			// method or a null result, is logged and reported as false.
			Method method = connectivityManager.getClass().getMethod(
					"getMobileDataEnabled");
			result = (Boolean) method.invoke(connectivityManager);
		} catch (Exception e) {
			AppLogger.logErrorWithException(TAG, "Exception on getMobileDataEnabled",
					e);
			result = false;
		}
		AppLogger.logDebug(TAG, "End getMobileDataEnabled(" + result + ")");
		return result;
	}

	private void setMobileData(boolean enable) {
		AppLogger.logDebug(TAG, "Start setMobileData(" + enable + ")");
		try {
			final Method setMobileDataEnabledMethod = connectivityManager.getClass()
					.getMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.invoke(connectivityManager, enable);
		} catch (NoSuchMethodException e) {
			AppLogger.logErrorWithException(TAG, "NoSuchMethodException on setMobileData(" + enable + ")", e);
		} catch (Exception e) {
			AppLogger.logErrorWithException(TAG, "Exception on setMobileData(" + enable + ")", e);
		}

		AppLogger.logDebug(TAG, "End setMobileData()");
	}

	public void detectAndChangeUmtsStatus() {
		AppLogger.logDebug(TAG, "Start detectAndChangeUmtsStatus()");
		// Holding the same lock as enable/disable keeps a read from interleaving with a switch
		// in progress.
		synchronized (lock) {
			boolean status = getMobileDataEnabled();
			AppLogger.logDebug(TAG, "  detectAndChangeUmtsStatus:" + status);
			// Example: with mobileDataOn false and a reading of true, this sends EVENT_EXT_ENABLE.
			// processEvent may then call enable, which takes this lock again on the same thread,
			// as Java monitors allow.
			if (status) {
				if (mobileDataOn == false) {
					processEvent("EVENT_EXT_ENABLE");
				}
			} else {
				if (mobileDataOn == true) {
					processEvent("EVENT_EXT_DISABLE");
				}
			}
		}
		AppLogger.logDebug(TAG, "End detectAndChangeUmtsStatus()");
	}

	@Override
	protected void enable() {
		AppLogger.logDebug(TAG, "Start enabled()");
		synchronized (lock) {
			setMobileData(true);
		}
		AppLogger.logDebug(TAG, "End enabled()");
	}

	@Override
	protected void disable() {
		AppLogger.logDebug(TAG, "Start disabled()");
		synchronized (lock) {
			setMobileData(false);
		}
		AppLogger.logDebug(TAG, "End disabled()");
	}

	@Override
	protected void notifyEnabled() {
		listener.onProcessChanged(true);
	}

	@Override
	protected void notifyDisabled() {
		listener.onProcessChanged(false);
	}

	@Override
	protected long getDelay() {
		return delay;
	}

}
