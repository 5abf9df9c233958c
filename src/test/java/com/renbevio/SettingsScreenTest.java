/*
 * Tests SCMMainActivity with RenbeVioService running behind it. open builds the activity, then
 * creates and starts the service from the start intent the activity recorded, since Robolectric
 * only records such requests; click clicks a control and idles the main looper so listeners and
 * receivers finish before asserts. The tests check that controls mirror stored settings, that
 * clicks write settings and drive the radios, notifications and service, and that outside radio
 * changes flow back into settings and switches.
 */
package com.renbevio;

import static com.renbevio.TestSupport.airplane;
import static com.renbevio.TestSupport.settings;
import static com.renbevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renbevio.views.SCMMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The settings screen, with the service it starts running behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private Application app;
	private SCMMainActivity activity;
	private ServiceController<RenbeVioService> service;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The activity and the controller both come from here, so button, click and service.get need
	 * open or an explicit build first.
	 */
	private void open() {
		activity = Robolectric.buildActivity(SCMMainActivity.class).setup().get();
		Intent asked = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(RenbeVioService.class, asked).create().startCommand(0, 1);
	}

	private CompoundButton button(int id) {
		return (CompoundButton) activity.findViewById(id);
	}

	private void click(int id) {
		button(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class));
	}

	@Test
	public void screenShowsStoredSettingsAndControlTypeBoxesExcludeEachOther() {
		settings().put("wifi_on_off", false);
		settings().put("connections_status_on_off", true);
		settings().put("connections_control_type", 0);
		// Built without open, so this test runs no service and checks only what the screen reads
		// from storage.
		activity = Robolectric.buildActivity(SCMMainActivity.class).setup().get();

		assertFalse(button(R.id.wifi_switch).isChecked());
		// Mobile data and the status Wi-Fi box show true and Bluetooth shows false without being
		// written; control type 0 checks the first auto-connect box.
		assertTrue(button(R.id.mobile_data_switch).isChecked());
		assertFalse(button(R.id.bluetooth_switch).isChecked());
		assertTrue(button(R.id.status_wifi_check).isChecked());
		assertFalse(button(R.id.status_bt_check).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.connections_status_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.interval_container).getVisibility());
		assertTrue(button(R.id.auto_connect_first_check).isChecked());
		assertFalse(button(R.id.auto_connect_second_check).isChecked());

		// The two auto-connect boxes exclude each other: checking the second unchecks the first
		// and stores control type 1.
		click(R.id.auto_connect_second_check);
		assertFalse(button(R.id.auto_connect_first_check).isChecked());
		assertEquals(1, (int) settings().getInteger("connections_control_type"));
		click(R.id.connections_status_switch);
		assertEquals(View.GONE, activity.findViewById(R.id.connections_status_container).getVisibility());
	}

	@Test
	public void serviceSwitchStopsAndStartsTheService() {
		open();
		click(R.id.service_switch);
		assertFalse(settings().getBoolean("service_on_off"));
		assertEquals(activity.getString(R.string.service_inactive),
				((TextView) activity.findViewById(R.id.service_status_text)).getText().toString());
		assertFalse(button(R.id.wifi_switch).isEnabled());
		assertFalse(button(R.id.interval_switch).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.service_container).getVisibility());
		assertEquals(RenbeVioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric records stopService without destroying anything, so the test destroys the
		// controller itself before expecting both notifications gone.
		service.destroy();
		assertEquals(0, notifications().size());

		click(R.id.service_switch);
		assertTrue(settings().getBoolean("service_on_off"));
		assertEquals(RenbeVioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.service_active),
				((TextView) activity.findViewById(R.id.service_status_text)).getText().toString());

		settings().put("service_on_off", false);
		// A service created while service_on_off is false stops itself, and only onCreate has run
		// here.
		assertTrue(shadowOf(Robolectric.buildService(RenbeVioService.class).create().get()).isStoppedBySelf());
	}

	@Test
	public void connectionSwitchesDriveTheRadiosUnlessAirplaneModeIsOn() {
		WifiManager wifi = app.getSystemService(WifiManager.class);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		open();
		// Wi-Fi starts on and Bluetooth off, so each click below flips the stored setting and the
		// radio to the opposite state.
		assertTrue(wifi.isWifiEnabled());

		click(R.id.wifi_switch);
		assertFalse(settings().getBoolean("wifi_on_off"));
		assertFalse(wifi.isWifiEnabled());
		click(R.id.bluetooth_switch);
		assertTrue(settings().getBoolean("btooth_on_off"));
		assertTrue(bluetooth.isEnabled());
		click(R.id.mobile_data_switch);
		assertFalse(settings().getBoolean("data_on_off"));
		assertEquals("STATUS_DISABLED", service.get().dataConnection.getStatus());

		// The airmode.changed broadcast with enabled true reaches the airplane connection through
		// ConnectionStateReceiver. From then on, the Wi-Fi switch still stores its value but
		// leaves the radio off.
		app.sendBroadcast(new Intent("com.renbevio.action.airmode.changed").putExtra("enabled", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, airplane());
		click(R.id.wifi_switch);
		assertTrue(settings().getBoolean("wifi_on_off"));
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void notificationsFollowTheBatteryAndTheHideChecks() {
		open();
		// Level 50 over scale 100 gives 50 %, and BatteryStatus rounds 50 / 25 = 2.0 to 2, times
		// 25 = 50, picking ic_menu_battery_50. A level of 60 would give 2.4, which still picks
		// drawable 50.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();

		// Notification 1 is the ongoing battery one and opens SCMMainActivity; notification 2
		// holds the service-started text.
		Notification battery = notifications().getNotification(1);
		assertEquals(activity.getString(R.string.string_battery_info) + " charging",
				shadowOf(battery).getContentTitle().toString());
		assertEquals("50%", shadowOf(battery).getContentText().toString());
		assertEquals(R.drawable.ic_menu_battery_50, battery.icon);
		assertTrue((battery.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(SCMMainActivity.class.getName(),
				shadowOf(battery.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(activity.getString(R.string.service_started),
				shadowOf(notifications().getNotification(2)).getContentText().toString());

		// hide_icon_check removes notification 2 and hide_bt_status_check removes notification 1;
		// clearing both brings both back.
		click(R.id.hide_icon_check);
		assertNull(notifications().getNotification(2));
		click(R.id.hide_bt_status_check);
		assertNull(notifications().getNotification(1));
		click(R.id.hide_icon_check);
		click(R.id.hide_bt_status_check);
		assertEquals(2, notifications().size());
	}

	@Test
	public void outsideChangesReachTheSettingsAndTheScreenUnlessAirplaneJustChanged() throws Exception {
		Settings.System.putInt(app.getContentResolver(), Settings.System.WIFI_ON, 1);
		open();

		// The bare state broadcast carries no extra, so the test lowers Settings.System.WIFI_ON
		// first and waits, without idling, for the switch and the stored value to follow.
		Settings.System.putInt(app.getContentResolver(), Settings.System.WIFI_ON, 0);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertTrue(waitFor(() -> !button(R.id.wifi_switch).isChecked(), 5000));
		assertFalse(settings().getBoolean("wifi_on_off"));

		// BluetoothReceiver turns STATE_ON into EVENT_EXT_ENABLE, which ends up checked in the
		// switch and stored.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(waitFor(() -> button(R.id.bluetooth_switch).isChecked(), 5000));
		assertTrue(settings().getBoolean("btooth_on_off"));

		// Switching airplane mode through the app just before makes BluetoothReceiver drop the
		// following STATE_OFF, so the setting and the switch stay on.
		service.get().airplaneConnection.processEvent("EVENT_APP_DISABLE");
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings().getBoolean("btooth_on_off"));
		assertTrue(button(R.id.bluetooth_switch).isChecked());
	}
}
