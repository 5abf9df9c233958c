/*
 * Connects one numbered option of a SettingsPanel to its stored value in the panel's config and to
 * the views that depend on it. On construction the listener reads the option's saved value into
 * its switch or check box and applies side effects such as container visibility. On each click it
 * reads the control's new checked state, updates dependent views, then writes the value back to
 * config. Options 7 and 8 share one integer setting and keep two check boxes mutually exclusive,
 * and option 1 enables or disables the WiFi, mobile data, Bluetooth, connections-status and
 * interval controls as a group.
 */
package com.renbevio.views;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.renbevio.R;
import com.renbevio.tools.AppLogger;

/**
 * Click listener for one option of the settings panel; keeps the option's
 * controls and its saved setting in sync.
 */
class ToggleClickListener implements OnClickListener {
	final SettingsPanel settingsPanel;
	/**
	 * Selects which control and config key this listener handles; 1 to 13 are recognised, and any
	 * other value makes both restore and click do nothing.
	 */
	private int optionId;

	/**
	 * Restores state immediately, so the panel's config and every view touched for this option
	 * must already be set when the listener is constructed.
	 */
	public ToggleClickListener(SettingsPanel settingsPanel, int optionId) {
		this.settingsPanel = settingsPanel;
		this.optionId = optionId;
		
		// Show the saved state of the option
		restoreSavedState();		
	}

	private void restoreSavedState() {
		
		// Any exception from reading config or updating views is printed and swallowed, so
		// construction still completes; steps of the option after the failure are skipped.
		try {
			switch (optionId) {
			case 1:
				// Besides checking the switch, the service state is applied, which enables or
				// disables the other option switches and reads their current checked state; if
				// option 6 is restored afterwards, it sets the interval container again from its
				// own saved value.
				if (settingsPanel.config.getBoolean("service_on_off") == true) {
					settingsPanel.serviceSwitch.setChecked(true);
					applyServiceState(true);
				} else {
					settingsPanel.serviceSwitch.setChecked(false);
					applyServiceState(false);
				}
				break;
			case 2:
				if (settingsPanel.config.getBoolean("wifi_on_off") == true) {
					settingsPanel.wifiSwitch.setChecked(true);
				} else {
					settingsPanel.wifiSwitch.setChecked(false);
				}
				break;
			case 3:
				if (settingsPanel.config.getBoolean("connections_status_on_off") == true) {
					settingsPanel.connectionsStatusSwitch.setChecked(true);
					setConnectionsStatusVisible(true);
				} else {
					settingsPanel.connectionsStatusSwitch.setChecked(false);
					setConnectionsStatusVisible(false);
				}
				break;
			case 4:
				if (settingsPanel.config.getBoolean("data_on_off") == true) {
					settingsPanel.mobileDataSwitch.setChecked(true);
				} else {
					settingsPanel.mobileDataSwitch.setChecked(false);
				}
				break;
			case 5:
				if (settingsPanel.config.getBoolean("btooth_on_off") == true) {
					settingsPanel.bluetoothSwitch.setChecked(true);
				} else {
					settingsPanel.bluetoothSwitch.setChecked(false);
				}
				break;
			case 6:
				if (settingsPanel.config.getBoolean("interval_status_on_off") == true) {
					settingsPanel.intervalSwitch.setChecked(true);
					setIntervalVisible(true);
				} else {
					settingsPanel.intervalSwitch.setChecked(false);
					setIntervalVisible(false);
				}
				break;

			case 7:
			case 8:
				// Both check box options read the same setting: 1 checks the second box, and any
				// other value checks the first.
				if (settingsPanel.config.getInteger("connections_control_type").intValue() == 1) {
					setAutoConnectionCheckBoxes(false);
				} else {
					setAutoConnectionCheckBoxes(true);
				}
				break;

			case 9:
				if (settingsPanel.config.getBoolean("connections_status_wifi") == true) {
					settingsPanel.statusWifiCheck.setChecked(true);
				} else {
					settingsPanel.statusWifiCheck.setChecked(false);
				}
				break;

			case 10:
				if (settingsPanel.config.getBoolean("connections_status_data") == true) {
					settingsPanel.statusDataCheck.setChecked(true);
				} else {
					settingsPanel.statusDataCheck.setChecked(false);
				}
				break;

			case 11:
				if (settingsPanel.config.getBoolean("connections_status_bt") == true) {
					settingsPanel.statusBtCheck.setChecked(true);
				} else {
					settingsPanel.statusBtCheck.setChecked(false);
				}
				break;

			case 12:
				if (settingsPanel.config.getBoolean("hide_icon") == true) {
					settingsPanel.hideIconCheck.setChecked(true);
				} else {
					settingsPanel.hideIconCheck.setChecked(false);
				}
				break;

			case 13:
				if (settingsPanel.config.getBoolean("hide_bt_status") == true) {
					settingsPanel.hideBtStatusCheck.setChecked(true);
				} else {
					settingsPanel.hideBtStatusCheck.setChecked(false);
				}
				break;

			default:

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// A click on a CompoundButton toggles it before this listener runs, so isChecked gives the
		// new state; a view that is neither a ToggleButton nor a CheckBox counts as off.
		boolean isToggleOn = false;

		if (v instanceof ToggleButton) {
			isToggleOn = ((ToggleButton) v).isChecked();
		} else if (v instanceof CheckBox) {
			isToggleOn = ((CheckBox) v).isChecked();
		}

		// Each case updates dependent views first, then stores the value, so config holds the
		// state the user just selected.
		switch (optionId) {
		case 1:
			applyServiceState(isToggleOn);
			settingsPanel.config.put("service_on_off", isToggleOn);
			break;

		case 2:
			setWifiState(isToggleOn);
			settingsPanel.config.put("wifi_on_off", isToggleOn);
			break;

		case 3:
			setConnectionsStatusVisible(isToggleOn);
			settingsPanel.config.put("connections_status_on_off", isToggleOn);
			break;

		case 4:
			setMobileDataState(isToggleOn);
			settingsPanel.config.put("data_on_off", isToggleOn);
			break;

		case 5:
			setBluetoothState(isToggleOn);
			settingsPanel.config.put("btooth_on_off", isToggleOn);
			break;

		case 6:
			setIntervalVisible(isToggleOn);
			settingsPanel.config.put("interval_status_on_off", isToggleOn);
			break;

		// Stores 1 exactly when the second box ends up checked and 0 when the first does, matching
		// the restore rule: checking option 7 calls setAutoConnectionCheckBoxes(false), which
		// checks the second box, and 1 is stored.
		case 7:
			setAutoConnectionCheckBoxes(!isToggleOn);
			if (isToggleOn == true) {
				settingsPanel.config.put("connections_control_type", 1);
			} else {
				settingsPanel.config.put("connections_control_type", 0);
			}
			break;
		// Mirror of option 7: checking option 8 checks the first box and stores 0, while
		// unchecking it checks the second box and stores 1.
		case 8:
			setAutoConnectionCheckBoxes(isToggleOn);
			if (isToggleOn == false) {
				settingsPanel.config.put("connections_control_type", 1);
			} else {
				settingsPanel.config.put("connections_control_type", 0);
			}
			break;

		// These three only persist the value; no view changes here.
		case 9:
			settingsPanel.config.put("connections_status_wifi", isToggleOn);
			break;
		case 10:
			settingsPanel.config.put("connections_status_data", isToggleOn);
			break;
		case 11:
			settingsPanel.config.put("connections_status_bt", isToggleOn);
			break;
		case 12:
			setIconHidden(isToggleOn);
			settingsPanel.config.put("hide_icon", isToggleOn);
			break;
		case 13:
			setBluetoothStatusHidden(isToggleOn);
			settingsPanel.config.put("hide_bt_status", isToggleOn);
			break;

		}

	}

	/**
	 * Enables or disables the controls that depend on the service being on.
	 * 
	 * @param toggleState whether the service is on
	 */
	private void applyServiceState(boolean toggleState) {
		// Each dependent switch is re-enabled, and its hook or visibility is driven from its
		// current checked state, so turning the service on restores what was chosen before it was
		// turned off.
		if (toggleState == true) {
			settingsPanel.serviceContainer.setVisibility(View.VISIBLE);
			settingsPanel.connectionsStatusSwitch.setEnabled(true);
			settingsPanel.serviceStatusText.setText(settingsPanel.context.getString(R.string.service_active));
			
			settingsPanel.wifiSwitch.setEnabled(true);
			if (settingsPanel.wifiSwitch.isChecked()) {
				setWifiState(true);
			} else {
				setWifiState(false);
			}
			
			settingsPanel.mobileDataSwitch.setEnabled(true);
			if (settingsPanel.mobileDataSwitch.isChecked()) {
				setMobileDataState(true);
			} else {
				setMobileDataState(false);
			}
			
			settingsPanel.bluetoothSwitch.setEnabled(true);
			if (settingsPanel.bluetoothSwitch.isChecked()) {
				setBluetoothState(true);
			} else {
				setBluetoothState(false);
			}
			
			settingsPanel.intervalSwitch.setEnabled(true);
			if (settingsPanel.intervalSwitch.isChecked()) {
				setIntervalVisible(true);
			} else {
				setIntervalVisible(false);
			}
			
			// Notifies the panel only after all switches and containers are updated, so the panel
			// sees the final enabled state.
			settingsPanel.onServiceEnabled();
			
		} else {
			// Disabling leaves each switch's checked state untouched, so a later enable restores
			// the same choices; only their views and hooks are turned off.
			settingsPanel.serviceContainer.setVisibility(View.GONE);
			
			settingsPanel.serviceStatusText.setText(settingsPanel.context.getString(R.string.service_inactive));
			
			settingsPanel.wifiSwitch.setEnabled(false);
			settingsPanel.mobileDataSwitch.setEnabled(false);
			settingsPanel.bluetoothSwitch.setEnabled(false);
			
			settingsPanel.connectionsStatusSwitch.setEnabled(false);
			settingsPanel.intervalSwitch.setEnabled(false);
			
			setWifiState(false);
			setMobileDataState(false);
			setBluetoothState(false);
			setIntervalVisible(false);
			
			settingsPanel.onServiceDisabled();
		}
	}

	/**
	 * Hook for WiFi option changes; does nothing.
	 */
	private void setWifiState(boolean isEnabled) {
	}

	/**
	 * Shows or hides the connections' status controls.
	 * 
	 * @param isVisible whether the controls are shown
	 */
	private void setConnectionsStatusVisible(boolean isVisible) {
		if (isVisible == true) {
			settingsPanel.connectionsStatusContainer.setVisibility(View.VISIBLE);

		} else {
			settingsPanel.connectionsStatusContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Hook for Mobile Data option changes; does nothing.
	 */
	private void setMobileDataState(boolean isEnabled) {
	}

	/**
	 * Hook for Bluetooth option changes; does nothing.
	 */
	private void setBluetoothState(boolean isEnabled) {
	}

	/**
	 * Hook for the Hide Icon option; does nothing.
	 */
	private void setIconHidden(boolean isEnabled) {
	}

	/**
	 * Hook for the Hide Bluetooth Status option; does nothing.
	 */
	private void setBluetoothStatusHidden(boolean isEnabled) {
	}

	/**
	 * Checks one of the two auto-connection check boxes and unchecks the other.
	 * 
	 * @param isChecked true checks the first box, false the second
	 */
	private void setAutoConnectionCheckBoxes(boolean isChecked) {
		AppLogger.logDebug(SettingsPanel.TAG, "Start handleCheckBoxesAutoConnections(" + isChecked + ")");

		// Exactly one of the two boxes is checked after either branch.
		if (isChecked == true) {
			settingsPanel.autoConnectFirstCheck.setChecked(true);
			settingsPanel.autoConnectSecondCheck.setChecked(false);
		} else {
			settingsPanel.autoConnectFirstCheck.setChecked(false);
			settingsPanel.autoConnectSecondCheck.setChecked(true);
		}

		AppLogger.logDebug(SettingsPanel.TAG, "End handleCheckBoxesAutoConnections()");
	}

	/**
	 * Shows or hides the interval controls.
	 * 
	 * @param isVisible whether the controls are shown
	 */
	private void setIntervalVisible(boolean isVisible) {
		if (isVisible == true) {
			settingsPanel.intervalContainer.setVisibility(View.VISIBLE);
		} else {
			settingsPanel.intervalContainer.setVisibility(View.GONE);
		}
	}
}
