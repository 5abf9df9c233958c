/*
 * Mirrors broadcast changes of the WiFi, mobile data and Bluetooth settings onto the matching
 * switches of a SettingsPanel. Each recognised action picks one switch and reads the intent's
 * boolean "enabled" extra, which becomes that switch's checked state.
 */
package com.renbevio.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

public class SettingsChangeReceiver extends BroadcastReceiver {
	final SettingsPanel settingsPanel;
	
	public SettingsChangeReceiver(SettingsPanel settingsPanel) {
		this.settingsPanel = settingsPanel;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		ToggleButton toggleButton = null;
		boolean state = false;
		
		if (intent.getAction().equals("com.renbevio.action.settings.wifi.changed")) {			
			toggleButton = settingsPanel.wifiSwitch;
			state = extras.getBoolean("enabled");
			
		} else if (
				intent.getAction().equals("com.renbevio.action.settings.umts.changed")) {
			toggleButton = settingsPanel.mobileDataSwitch;
			state = extras.getBoolean("enabled");
			
		} else if (
				intent.getAction().equals("com.renbevio.action.settings.btooth.changed")) {
			toggleButton = settingsPanel.bluetoothSwitch;
			state = extras.getBoolean("enabled");
		}
		
		// Any other action leaves toggleButton null, so no switch changes; a missing "enabled"
		// extra reads as false.
		if (toggleButton != null) toggleButton.setChecked(state);		
	}
}
