/*
 * Inflates the main layout and builds a SettingsPanel over it. While the activity lives, it routes
 * the three connection-settings broadcasts to a SettingsChangeReceiver that holds that panel.
 */
package com.renbevio.views;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renbevio.R;

/**
 * The settings screen; its switches follow the service's broadcasts while it lives.
 */
public class SCMMainActivity extends Activity {

	private SettingsChangeReceiver settingsChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		settingsChangeReceiver = new SettingsChangeReceiver(new SettingsPanel(this));
		IntentFilter filter = new IntentFilter("com.renbevio.action.settings.wifi.changed");
		filter.addAction("com.renbevio.action.settings.umts.changed");
		filter.addAction("com.renbevio.action.settings.btooth.changed");
		registerReceiver(settingsChangeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
		// the activity is gone.
		unregisterReceiver(settingsChangeReceiver);
		super.onDestroy();
	}
}
