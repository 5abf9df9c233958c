/*
 * Tests what the running service switches by itself: screen and proximity sensor control, the
 * interval alarms, night mode and the timing settings. send and fire idle the main looper after a
 * broadcast or an alarm so receivers finish before asserts, and alarm finds a scheduled alarm by
 * the action of its saved PendingIntent. Time-of-day tests move the default time zone so that
 * local time is near noon, and tearDown restores the zone captured at construction.
 */
package com.renbevio;

import static com.renbevio.TestSupport.airplane;
import static com.renbevio.TestSupport.settings;
import static com.renbevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.renbevio.core.managers.alarm.NightModeOnReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the service switches on its own: the screen and the sensor, the interval schedule, night
 * mode and the timing settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RenbeVioServiceTest {

	private Application app;
	private WifiManager wifi;
	private RenbeVioService service;
	private ShadowAlarmManager alarms;
	private final TimeZone timeZone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		wifi = app.getSystemService(WifiManager.class);
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	private void startService() {
		service = Robolectric.buildService(RenbeVioService.class).create().get();
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Zeroing both timing settings lets the changes the tests wait for happen inside their
	 * few-second waitFor limits.
	 */
	private void shortWaits() {
		settings().put("wait_change_conn_time", 0);
		settings().put("bandwidth_limit", 0);
	}

	/**
	 * Returns the first alarm whose saved intent has the action, or null when none is scheduled.
	 */
	private ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		return null;
	}

	private void fire(String action) {
		alarms.fireAlarm(alarm(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Local time about noon, so that windows of a few hours around now stay inside one day. */
	private int noonMinutes() {
		// Picks the GMT offset that puts local time in hour 12: UTC hour 9 gives 12 - 9 = 3 and
		// "GMT+3", UTC hour 15 gives -3 and "GMT-3", whose minus sign comes from the number
		// itself. The result is minutes since midnight, 12:30 giving 750.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (12 - utcHour >= 0 ? "+" : "") + (12 - utcHour)));
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	@Test
	public void screenOrSensorSwitchesTheChosenConnections() throws Exception {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		settings().put("connections_status_on_off", true);
		settings().put("btooth_on_off", true);
		settings().put("connections_status_bt", true);
		startService();
		shortWaits();
		// With these set before start, a screen-off receiver is registered and Bluetooth begins
		// enabled.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(bluetooth.isEnabled());

		send(Intent.ACTION_SCREEN_OFF);
		assertTrue(waitFor(() -> !wifi.isWifiEnabled() && !bluetooth.isEnabled(), 10000));
		assertEquals("STATUS_DISABLED", service.dataConnection.getStatus());
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(waitFor(() -> wifi.isWifiEnabled() && bluetooth.isEnabled(), 5000));
		// With airplane mode raised through the app event, screen-off leaves Wi-Fi's status as
		// enabled.
		service.airplaneConnection.processEvent("EVENT_APP_ENABLE");
		send(Intent.ACTION_SCREEN_OFF);
		assertEquals("STATUS_ENABLED", service.wifiConnection.getStatus());
		service.airplaneConnection.processEvent("EVENT_APP_DISABLE");

		// Control type 0 swaps the screen receiver for a proximity listener; a reading of 0 starts
		// a Wi-Fi change, and turning the option off unregisters the listener.
		settings().put("connections_control_type", 0);
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(shadowOf(sensors).hasListener(service));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertEquals("STATUS_INPROGRESS", service.wifiConnection.getStatus());
		settings().put("connections_status_on_off", false);
		assertFalse(shadowOf(sensors).hasListener(service));
	}

	@Test
	public void intervalScheduleSwitchesConnectionsWhileIdle() throws Exception {
		settings().put("connections_status_on_off", true);
		settings().put("interval_status_on_off", true);
		startService();
		shortWaits();

		send(Intent.ACTION_SCREEN_OFF);
		ScheduledAlarm on = alarm("com.renbevio.core.managers.schedule.ScheduledSwitchOnIntent");
		ScheduledAlarm off = alarm("com.renbevio.core.managers.schedule.ScheduledSwitchOffIntent");
		// With no interval settings written, idle is 30 min = 1,800,000 ms and active is 2 min =
		// 120,000 ms. The on alarm fires 1,800,000 ms after now, the off alarm fires 1,920,000 ms
		// after now, and both repeat every 1,920,000 ms.
		long idle = 30 * 60000L, active = 2 * 60000L;
		assertEquals(SystemClock.elapsedRealtime() + idle, on.getTriggerAtMs());
		assertEquals(SystemClock.elapsedRealtime() + idle + active, off.getTriggerAtMs());
		assertEquals(idle + active, on.getIntervalMs());
		assertTrue(waitFor(() -> !wifi.isWifiEnabled(), 10000));

		fire("com.renbevio.core.managers.schedule.ScheduledSwitchOnIntent");
		assertTrue(wifi.isWifiEnabled());
		fire("com.renbevio.core.managers.schedule.ScheduledSwitchOffIntent");
		assertEquals("STATUS_INPROGRESS", service.wifiConnection.getStatus());

		// Screen-on cancels both alarms; destroying the service cancels the pair that the next
		// screen-off armed again.
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		send(Intent.ACTION_SCREEN_OFF);
		service.onDestroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void nightModeTurnsAirplaneModeOnAndOff() {
		int now = noonMinutes();
		startService();
		// With now N, the window runs from N+120 to N+60 the next day, 23 hours. N lies inside it,
		// so the on alarm sits at the past start N-1320, the off alarm sits at N+60, and they
		// repeat daily.
		settings().put("nightlymode_start", now + 120);
		settings().put("nightlymode_end", now + 60);
		settings().put("nightlymode_active", true);

		ScheduledAlarm on = alarm(NightModeOnReceiver.class.getName());
		ScheduledAlarm off = alarm("com.renbevio.core.managers.alarm.NightModeOffReceiver");
		assertTrue(on.getTriggerAtMs() <= System.currentTimeMillis());
		assertTrue(off.getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(23 * AlarmManager.INTERVAL_HOUR, off.getTriggerAtMs() - on.getTriggerAtMs(), 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, on.getIntervalMs());

		fire(NightModeOnReceiver.class.getName());
		assertEquals(1, airplane());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
		fire("com.renbevio.core.managers.alarm.NightModeOffReceiver");
		assertEquals(0, airplane());

		// Turning night mode off while inside the window cancels both alarms and puts airplane
		// mode back to 0.
		fire(NightModeOnReceiver.class.getName());
		settings().put("nightlymode_active", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, airplane());
	}

	@Test
	public void startOutsideTheWindowTurnsAirplaneModeOffAndMovesTheEndPastMidnight() {
		int now = noonMinutes();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		settings().put("nightlymode_active", true);
		// With N = 720, start is 780 and end is 660, and N falls after the last window ended at
		// 11:00. Airplane mode is cleared at start, the on alarm is at 13:00 today, and the off
		// alarm is at 11:00 tomorrow, 22 hours later.
		settings().put("nightlymode_start", now + 60);
		settings().put("nightlymode_end", now - 60);
		startService();

		assertEquals(0, airplane());
		long on = alarm(NightModeOnReceiver.class.getName()).getTriggerAtMs();
		assertTrue(on > System.currentTimeMillis());
		assertEquals(22 * AlarmManager.INTERVAL_HOUR,
				alarm("com.renbevio.core.managers.alarm.NightModeOffReceiver").getTriggerAtMs() - on, 1000);
	}

	@Test
	public void timingSettingsTakeEffectOnTheRunningService() throws Exception {
		startService();
		settings().put("connections_status_on_off", true);
		shortWaits();
		wifi.setWifiEnabled(false);

		send(Intent.ACTION_SCREEN_ON);
		// Wi-Fi is still off right after the broadcast but on within 3 s, so the change runs
		// asynchronously with the zeroed waits applied to the running service.
		assertFalse(wifi.isWifiEnabled());
		assertTrue(waitFor(() -> wifi.isWifiEnabled(), 3000));
	}
}
