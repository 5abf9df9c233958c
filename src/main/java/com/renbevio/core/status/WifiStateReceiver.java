/*
 * Turns each Wi-Fi state broadcast into an edge check on WifiStatus and holds the owner's lock for
 * the whole read, compare and update. It skips the event while isAirModeOn is true.
 */
package com.renbevio.core.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

class WifiStateReceiver extends BroadcastReceiver {
	final WifiStatus owner;

	WifiStateReceiver(WifiStatus owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logDebug(WifiStatus.TAG, "Start mWifiStateChangedReceiver::onReceive()");
		synchronized (owner.lock) {
		AppLogger.logDebug(WifiStatus.TAG,"******************* WIFI STATUS CHANGED *******************");
		if (AirplaneStatus.isAirModeOn() == false) {
			if (owner.isWifiConnectionEnabled()) {
				if (owner.wifiOn == false) {
					owner.processEvent("EVENT_EXT_ENABLE");
				}
			} else {
				if (owner.wifiOn == true) {
					owner.processEvent("EVENT_EXT_DISABLE");
				}
			}
		} else {
			AppLogger.logDebug(WifiStatus.TAG, "  air mode on so no event");			
		}
		// This is stored even when the event was skipped, so the next broadcast compares against
		// the current setting.
		owner.wifiOn = owner.isWifiConnectionEnabled();
		} // synchronized
		AppLogger.logDebug(WifiStatus.TAG,"End mWifiStateChangedReceiver::onReceive()");
		
	}
}
