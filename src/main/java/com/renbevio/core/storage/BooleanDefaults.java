/*
 * Supplies the value SettingsTable.getBoolean returns when the settings table has no row for a
 * key; the key set also decides which keys getBoolean accepts.
 */
package com.renbevio.core.storage;

import java.util.Hashtable;

/**
 * Fallback values for boolean settings; a key missing here makes getBoolean throw.
 */
final class BooleanDefaults extends Hashtable {

	BooleanDefaults() {

		put("service_on_off", true);
		put("wifi_on_off", true);
		put("data_on_off", true);
		put("btooth_on_off", false);
		put("connections_status_on_off", false);
		// This key also appears in IntegerDefaults, so both getters accept it, each with its own
		// fallback.
		put("connections_control_type", false);
		put("connections_status_wifi", true);
		put("connections_status_bt", false);
		put("connections_status_data", true);
		put("interval_status_on_off", false);

		put("nightlymode_active", false);
		put("appmode_active", false);
		put("hide_icon", false);
		put("hide_bt_status", false);
		put("app_purchased", false);

	}
}
