/*
 * Turns each connectivity broadcast into an edge check on the owning UmtsStatus, unless
 * isAirModeOn reports an airplane change.
 */
package com.renbevio.core.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

class ConnectivityReceiver extends BroadcastReceiver {
	final UmtsStatus owner;

	ConnectivityReceiver(UmtsStatus owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logDebug(UmtsStatus.TAG,"Start mConnectionChangedReceiver::onReceive()");
		AppLogger.logDebug(UmtsStatus.TAG,"******************* UMTS STATUS CHANGED *******************");
		if (AirplaneStatus.isAirModeOn() == false) {
			owner.detectAndChangeUmtsStatus();
		} else {
			AppLogger.logDebug(UmtsStatus.TAG, "  air mode on so no event");
		}
		// This is refreshed even when the event is skipped, so a change caused by airplane mode is
		// not reported on the next broadcast.
		owner.mobileDataOn = owner.getMobileDataEnabled();
		AppLogger.logDebug(UmtsStatus.TAG,"End mConnectionChangedReceiver::onReceive()");
	}
}
