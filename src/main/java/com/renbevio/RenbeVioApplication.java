/*
 * Process-wide application object that owns the single settings database, keeps the external files
 * directory in a static field, and holds the billing helper that other components set and read.
 * getSettingsDatabase returns null until onCreate has run.
 */
package com.renbevio;

import android.app.Application;
import android.content.pm.PackageManager;

import com.renbevio.billing.BillingHelper;
import com.renbevio.config.AppConfig;
import com.renbevio.core.storage.SettingsDatabase;

public class RenbeVioApplication extends Application {

	private static String externalFilesPath = null;
	private SettingsDatabase settingsDatabase = null;
	private boolean ready = false;
	private BillingHelper settings = null;

	@Override
	public void onCreate() {
		super.onCreate();
		this.settingsDatabase = new SettingsDatabase(getBaseContext());

		// When external storage is unavailable, the path stays null and the global
		// external-storage flag is cleared for the rest of the app.
		if (getExternalFilesDir(null) != null) {
			externalFilesPath = getExternalFilesDir(null).getAbsolutePath();
		} else {
			AppConfig.externalStorageReady = false;
		}
	}

	public SettingsDatabase getSettingsDatabase() {
		return settingsDatabase;
	}
	
	public String getPublicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

	public void setSettings(BillingHelper settings) {
		this.settings = settings;
	}

	public BillingHelper getSettings() {
		return settings;
	}

	public static String getExternalFilesPath() {
		return externalFilesPath;
	}	
	
	public String getVersionName() {
		String strResult = "";

		// Falls back to an empty string if the package lookup fails.
		try {
			strResult = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return strResult;
	}	

}
