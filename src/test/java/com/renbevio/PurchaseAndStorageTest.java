/*
 * Tests the purchase flag, the app-mode and charger features it unlocks, and the two stored
 * tables, against Robolectric's shadows. TestSupport.resetStatics runs before and after each test
 * because AppConfig keeps the unlock in static fields, which would otherwise carry one test's
 * purchase into the next.
 */
package com.renbevio;

import static com.renbevio.TestSupport.inFront;
import static com.renbevio.TestSupport.airplane;
import static com.renbevio.TestSupport.settings;
import static com.renbevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renbevio.config.AppConfig;
import com.renbevio.core.storage.ApplicationSettingRecord;
import com.renbevio.core.storage.ApplicationTable;
import com.renbevio.core.storage.SettingsDatabase;
import com.renbevio.core.storage.SettingsTable;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase, the features behind it (app mode, the charger) and the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndStorageTest {

	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		wifi = app.getSystemService(WifiManager.class);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetStatics();
	}

	private RenbeVioService startService() {
		return Robolectric.buildService(RenbeVioService.class).create().get();
	}

	private ApplicationTable apps() {
		return ((RenbeVioApplication) app).getSettingsDatabase().getApplicationTable();
	}

	/**
	 * Scans every broadcast sent so far for a process.changed intent whose enabled extra equals
	 * the wanted value; the default given to getBooleanExtra is the opposite value, so an intent
	 * without the extra never counts.
	 */
	private boolean processBroadcast(boolean enabled) {
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("com.renbevio.action.process.changed".equals(intent.getAction())
					&& intent.getBooleanExtra("enabled", !enabled) == enabled)
				return true;
		return false;
	}

	@Test
	public void storingThePurchaseUnlocksTheFeatures() {
		startService();
		assertFalse(AppConfig.appModeEnabled);
		assertFalse(AppConfig.chargerReceiverEnabled);
		// The write alone, with the service already created and no restart, is expected to flip
		// both static switches.
		settings().put("app_purchased", true);
		assertTrue(AppConfig.appModeEnabled);
		assertTrue(AppConfig.chargerReceiverEnabled);
	}

	@Test
	public void appModeHoldsWifiOnWhileAListedAppIsInFront() throws Exception {
		// Unlock and listed app are in place before the service starts; with wifi_on_off false,
		// Wi-Fi starts off until a poll notices the game in front.
		AppConfig.unlockApp();
		apps().saveEntry("com.example.game", true, "default");
		settings().put("wifi_on_off", false);
		settings().put("appmode_active", true);
		inFront("com.example.game");
		startService();
		assertFalse(wifi.isWifiEnabled());

		// the monitor looks every 20 s
		assertTrue(waitFor(() -> processBroadcast(false), 40000));
		// ConnectionStateReceiver handles process.changed with enabled false as turnOn; the 40000
		// ms limit covers two 20 s polls.
		assertTrue(wifi.isWifiEnabled());
		settings().put("wifi_on_off", true);

		// Saving the bundle again with wifi false replaces its row, so the next poll reports
		// enabled true, yet Wi-Fi stays on because wifi_on_off was just set true.
		apps().saveEntry("com.example.game", false, "default");
		assertTrue(waitFor(() -> processBroadcast(true), 40000));
		assertTrue(wifi.isWifiEnabled());
		settings().put("wifi_on_off", false);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void chargerTurnsEverythingOnAndUnpluggingTurnsItOff() {
		AppConfig.unlockApp();
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		RenbeVioService service = startService();

		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Robolectric queues sendBroadcast; idling the main looper runs the receivers before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// Charging makes airplane() read 1 while Wi-Fi, Bluetooth and mobile data are also on;
		// unplugging reverses all four.
		assertEquals(1, airplane());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertEquals("STATUS_ENABLED", service.dataConnection.getStatus());

		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, airplane());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		assertEquals("STATUS_DISABLED", service.dataConnection.getStatus());
	}

	@Test
	public void settingsAndAppsAreStoredAndAVersionOneDatabaseIsUpgraded() {
		// Asserted before this test touches any table, so the file exists from application start.
		assertTrue(app.getDatabasePath("renbevio.db").exists());
		SettingsTable table = settings();
		// 23 * 60 = 1380 minutes after midnight, that is 23:00, is the stored default.
		assertEquals(23 * 60, (int) table.getInteger("nightlymode_start"));
		table.put("nightlymode_start", 60);
		assertEquals(60, (int) table.getInteger("nightlymode_start"));
		assertFalse(table.getBoolean("hide_icon"));
		try {
			table.getBoolean("no_such_setting");
			fail();
		} catch (Exception expected) {
		}

		// The second save of com.example.a replaces the first, leaving one wifi-false row with
		// profile q, and com.example.b comes first among wifi-true rows.
		apps().saveEntry("com.example.a", true, "p");
		apps().saveEntry("com.example.a", false, "q");
		apps().saveEntry("com.example.b", true, "p");
		List<ApplicationSettingRecord> off = apps().findEntriesByWifi(false);
		assertEquals(1, off.size());
		assertEquals("q", off.get(0).getProfile());
		assertEquals("com.example.b", ((ApplicationSettingRecord) apps().findEntriesByWifi(true).get(0)).getBundleId());

		// Marking the file as version 1 makes the next SettingsDatabase meet an older version: the
		// settings, with 60, survive, while the application table comes back empty and still
		// accepts entries.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("renbevio.db").getPath(), null, 0);
		old.setVersion(1);
		old.close();
		SettingsDatabase upgraded = new SettingsDatabase(app);
		assertEquals(60, (int) upgraded.getSettingsTable().getInteger("nightlymode_start"));
		assertTrue(upgraded.getApplicationTable().findEntriesByWifi(true).isEmpty());
		upgraded.getApplicationTable().saveEntry("com.example.c", true, "p");
		assertEquals(1, upgraded.getApplicationTable().findEntriesByWifi(true).size());
	}
}
