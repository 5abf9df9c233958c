package com.renbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the app's own broadcasts (night mode, app mode, interval schedule) to the service.
 */
class ConnectionStateReceiver extends BroadcastReceiver {
	final RenbeVioService service;

	ConnectionStateReceiver(RenbeVioService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing "enabled" extra reads as false, so a bare airmode intent sends
		// EVENT_APP_DISABLE and a bare process intent turns Wi-Fi on.
		boolean enabled = intent.getBooleanExtra("enabled", false);

		if ("com.renbevio.action.airmode.changed".equals(action)) {
			service.airplaneConnection.processEvent(enabled ? "EVENT_APP_ENABLE" : "EVENT_APP_DISABLE");
		} else if ("com.renbevio.action.process.changed".equals(action)) {
			// false: a monitored app is in front, so Wi-Fi is held on
			if (enabled)
				service.wifiConnection.turnOff();
			else
				service.wifiConnection.turnOn();
		} else if ("com.renbevio.manager.schedule.on".equals(action)) {
			// The schedule actions carry no extra; the direction comes from the action name alone.
			service.switchConnections(true);
		} else if ("com.renbevio.manager.schedule.off".equals(action)) {
			service.switchConnections(false);
		}
	}
}
