package com.renbevio.core.status;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevio.tools.AppLogger;

/**
 * Converts Bluetooth state broadcasts into external events for the owning BluetoothStatus.
 */
class BluetoothReceiver extends BroadcastReceiver {
	private static final String TAG = BluetoothReceiver.class.getName();
	final BluetoothStatus owner;

	BluetoothReceiver(BluetoothStatus owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Changes within 5 seconds of an airplane switch are caused by that switch.
		if (AirplaneStatus.isAirModeOn()) {
			AppLogger.logDebug(TAG, "  air mode on so no event");
			return;
		}
		// A missing extra gives ERROR. The turning-on and turning-off states match neither branch,
		// so only settled STATE_ON or STATE_OFF becomes an event.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_ON) {
			owner.processEvent("EVENT_EXT_ENABLE");
		} else if (state == BluetoothAdapter.STATE_OFF) {
			owner.processEvent("EVENT_EXT_DISABLE");
		}
	}
}
