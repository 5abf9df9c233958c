/*
 * Callback that ApplicationTable.saveEntry invokes after storing an application's wifi flag.
 */
package com.renbevio.core.storage;

public interface AppSettingListener {

	void onAppSettingChanged(String bundleId, boolean wifiOn);
}
