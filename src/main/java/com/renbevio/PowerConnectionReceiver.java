/*
 * Reacts to charger plug and unplug broadcasts for the service. Plugging in first runs the
 * service's non-forced "on" connectivity pass and then tells all four connection status objects to
 * turn on. Unplugging turns all four off.
 */
package com.renbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

public class PowerConnectionReceiver extends BroadcastReceiver {

	final RenbeVioService service;
	
	public PowerConnectionReceiver(RenbeVioService service) {
		this.service = service;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action matches neither branch and does nothing.
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			AppLogger.logDebug(RenbeVioService.logTag, "*******************   is ACTION_POWER_CONNECTED *******************");
			// Charger
			this.service.checkAndChangeConnectivity(true, false);
			this.service.airplaneConnection.turnOn();
			this.service.wifiConnection.turnOn();
			this.service.dataConnection.turnOn();
			this.service.bluetoothConnection.turnOn();
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			AppLogger.logDebug(RenbeVioService.logTag, "*******************   is ACTION_POWER_DISCONNECTED *******************");
			this.service.airplaneConnection.turnOff();
			this.service.wifiConnection.turnOff();
			this.service.dataConnection.turnOff();
			this.service.bluetoothConnection.turnOff();
		}		
	}
}
