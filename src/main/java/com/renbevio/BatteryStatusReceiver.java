/*
 * Feeds each battery-changed broadcast into the service's shared battery status, then redraws the
 * service's notifications; errors from the redraw are ignored.
 */
package com.renbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryStatusReceiver extends BroadcastReceiver {
	final RenbeVioService service;
	
	BatteryStatusReceiver(RenbeVioService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		service.batteryStatus.update(intent);
		
		try {
			service.updateNotifications();
		} catch (Exception e) {
		}
		
	}
	
}
