/*
 * Reads the settings table from the application's settings database and looks up every control of
 * the main layout once. Each of the thirteen toggles and check boxes then gets its own
 * ToggleClickListener, built with this panel and an integer code; the panel keeps the views and
 * config in package-private fields. onServiceEnabled and onServiceDisabled start and stop
 * RenbeVioService through the stored context. The constructor needs the activity's content view
 * already set, because each findViewById result is cast and then given a listener.
 */
package com.renbevio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renbevio.R;
import com.renbevio.RenbeVioApplication;
import com.renbevio.RenbeVioService;
import com.renbevio.core.storage.SettingsTable;

/**
 * Binds the settings screen's controls to the app's settings table, one ToggleClickListener per
 * option.
 */
public class SettingsPanel {
	static final String TAG = SettingsPanel.class.getName();

	/**
	 * The activity given to the constructor, used as the context for starting and stopping the
	 * service.
	 */
	final Context context;
	/**
	 * Reached by casting getApplication to RenbeVioApplication, so the panel can only be built in
	 * an activity of that application.
	 */
	final SettingsTable config;

	ToggleButton serviceSwitch;
	ToggleButton wifiSwitch;
	ToggleButton mobileDataSwitch;
	ToggleButton bluetoothSwitch;
	ToggleButton connectionsStatusSwitch;
	ToggleButton intervalSwitch;

	CheckBox statusWifiCheck;
	CheckBox statusDataCheck;
	CheckBox statusBtCheck;
	CheckBox hideIconCheck;
	CheckBox hideBtStatusCheck;
	CheckBox autoConnectFirstCheck;
	CheckBox autoConnectSecondCheck;

	View serviceContainer;
	View connectionsStatusContainer;
	View intervalContainer;
	TextView serviceStatusText;

	public SettingsPanel(Activity activity) {
		this.context = activity;
		this.config = ((RenbeVioApplication) activity.getApplication()).getSettingsDatabase().getSettingsTable();

		serviceSwitch = (ToggleButton) activity.findViewById(R.id.service_switch);
		wifiSwitch = (ToggleButton) activity.findViewById(R.id.wifi_switch);
		mobileDataSwitch = (ToggleButton) activity.findViewById(R.id.mobile_data_switch);
		bluetoothSwitch = (ToggleButton) activity.findViewById(R.id.bluetooth_switch);
		connectionsStatusSwitch = (ToggleButton) activity.findViewById(R.id.connections_status_switch);
		intervalSwitch = (ToggleButton) activity.findViewById(R.id.interval_switch);
		statusWifiCheck = (CheckBox) activity.findViewById(R.id.status_wifi_check);
		statusDataCheck = (CheckBox) activity.findViewById(R.id.status_data_check);
		statusBtCheck = (CheckBox) activity.findViewById(R.id.status_bt_check);
		hideIconCheck = (CheckBox) activity.findViewById(R.id.hide_icon_check);
		hideBtStatusCheck = (CheckBox) activity.findViewById(R.id.hide_bt_status_check);
		autoConnectFirstCheck = (CheckBox) activity.findViewById(R.id.auto_connect_first_check);
		autoConnectSecondCheck = (CheckBox) activity.findViewById(R.id.auto_connect_second_check);
		serviceContainer = activity.findViewById(R.id.service_container);
		connectionsStatusContainer = activity.findViewById(R.id.connections_status_container);
		intervalContainer = activity.findViewById(R.id.interval_container);
		serviceStatusText = (TextView) activity.findViewById(R.id.service_status_text);

		// The codes run from 1 to 13 with none repeated, one per control; the second auto-connect
		// box gets 7 and the first gets 8.
		wifiSwitch.setOnClickListener(new ToggleClickListener(this, 2));
		connectionsStatusSwitch.setOnClickListener(new ToggleClickListener(this, 3));
		mobileDataSwitch.setOnClickListener(new ToggleClickListener(this, 4));
		bluetoothSwitch.setOnClickListener(new ToggleClickListener(this, 5));
		intervalSwitch.setOnClickListener(new ToggleClickListener(this, 6));
		autoConnectSecondCheck.setOnClickListener(new ToggleClickListener(this, 7));
		autoConnectFirstCheck.setOnClickListener(new ToggleClickListener(this, 8));
		statusWifiCheck.setOnClickListener(new ToggleClickListener(this, 9));
		statusDataCheck.setOnClickListener(new ToggleClickListener(this, 10));
		statusBtCheck.setOnClickListener(new ToggleClickListener(this, 11));
		hideIconCheck.setOnClickListener(new ToggleClickListener(this, 12));
		hideBtStatusCheck.setOnClickListener(new ToggleClickListener(this, 13));
		// Last, since restoring the service option reads the other switches.
		serviceSwitch.setOnClickListener(new ToggleClickListener(this, 1));
	}

	/**
	 * Starting a service that already runs makes no second instance; it only delivers another
	 * start command.
	 */
	void onServiceEnabled() {
		context.startService(new Intent(context, RenbeVioService.class));
	}

	/**
	 * Started services are not reference counted, so this one call stops the service however many
	 * start commands it received.
	 */
	void onServiceDisabled() {
		context.stopService(new Intent(context, RenbeVioService.class));
	}
}
