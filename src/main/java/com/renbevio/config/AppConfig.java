package com.renbevio.config;

/**
 * Static switches read by the application and the service.
 */
public class AppConfig {

	/**
	 * Cleared by RenbeVioApplication when no external storage is found.
	 */
	public static boolean externalStorageReady = true;

	/**
	 * Lets the service detect mobile data changes made outside the app.
	 */
	public static boolean dynamicMode = true;

	/**
	 * The features a purchase unlocks; off until unlockApp is called.
	 */
	public static boolean appModeEnabled = false;
	/**
	 * Set together with appModeEnabled by unlockApp; no method in this class turns either back
	 * off.
	 */
	public static boolean chargerReceiverEnabled = false;

	/**
	 * Called when the app_purchased setting turns true.
	 */
	public static void unlockApp() {
		appModeEnabled = true;
		chargerReceiverEnabled = true;
	}
}
