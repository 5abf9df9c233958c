/*
 * Screen-on and screen-off broadcasts both end in the service's checkAndChangeConnectivity, with
 * true for on and false for off and the second argument false either way; any other action does
 * nothing.
 */
package com.renbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on brings the connections back, screen off lets them go.
 */
class ScreenOnOffReceiver extends BroadcastReceiver {
	final RenbeVioService service;

	ScreenOnOffReceiver(RenbeVioService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			service.checkAndChangeConnectivity(true, false);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.checkAndChangeConnectivity(false, false);
		}
	}
}
