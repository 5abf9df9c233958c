/*
 * Fallbacks for SettingsTable.getInteger; a key absent here makes getInteger throw.
 */
package com.renbevio.core.storage;

import java.util.Hashtable;

final class IntegerDefaults extends Hashtable {

	IntegerDefaults() {

		put("nightlymode_start", 23 * 60);
		put("nightlymode_end", 7 * 60);

		put("interval_idle", 4);
		put("interval_active", 1);
		put("bandwidth_limit", 2);
		put("wait_change_conn_time", 1);
		put("connections_control_type", 1);

	}
}
