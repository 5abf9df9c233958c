/*
 * Called by SettingsTable.put after each successful write, with the value as stored text.
 */
package com.renbevio.core.storage;

public interface SettingListener {


	void onSettingChanged(String key, String value);
}
