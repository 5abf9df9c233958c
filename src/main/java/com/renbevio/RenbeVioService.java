/*
 * Runs as a sticky background service that switches Wi-Fi, mobile data and Bluetooth according to
 * stored preferences, screen or proximity state, charger state, a nightly window, an interval
 * schedule and a per-app process monitor. onCreate reads the settings table, builds one status
 * object per connection plus the schedulers and monitor, registers receivers, and pushes the
 * stored on/off choices into each status object as events. Sensor readings, charger broadcasts and
 * user switches then go through checkAndChangeConnectivity, and changed settings go through
 * onSettingChanged. Both turn triggers into EVENT_APP_* or EVENT_DYN_* events. Two ongoing
 * notifications, battery and service status, are rebuilt from the same preferences.
 */
package com.renbevio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.renbevio.power.battery.BatteryStatus;
import com.renbevio.config.AppConfig;
import com.renbevio.core.status.AirplaneStatus;
import com.renbevio.core.status.BluetoothStatus;
import com.renbevio.core.status.UmtsStatus;
import com.renbevio.core.status.WifiStatus;
import com.renbevio.core.listeners.Listener;
import com.renbevio.core.listeners.OnDataChangeListener;
import com.renbevio.core.listeners.OnProcessChangeListener;
import com.renbevio.core.listeners.OnScheduleChangeListener;
import com.renbevio.core.listeners.OnStateChangeListener;
import com.renbevio.core.managers.alarm.AlarmScheduler;
import com.renbevio.core.managers.process.ProcessMonitor;
import com.renbevio.core.managers.schedule.ScheduleController;
import com.renbevio.core.managers.schedule.ScheduleManager;
import com.renbevio.core.storage.AppSettingListener;
import com.renbevio.core.storage.ApplicationSettingRecord;
import com.renbevio.core.storage.ApplicationTable;
import com.renbevio.core.storage.SettingListener;
import com.renbevio.core.storage.SettingsTable;
import com.renbevio.tools.AppLogger;
import com.renbevio.views.SCMMainActivity;

import java.util.Calendar;
import java.util.List;

public class RenbeVioService 
	extends Service implements
			SensorEventListener, 
			AppSettingListener,
			SettingListener,
			Listener,
			OnDataChangeListener,
			OnProcessChangeListener,
			OnScheduleChangeListener,
			OnStateChangeListener {

	/**
	 * Package-visible so the receivers in this package log under the same tag.
	 */
	final static String logTag = RenbeVioService.class.getName();

	private RenbeVioApplication app;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private PowerManager powerManager = null;
	private BroadcastReceiver screenReceiver = null;
	private BroadcastReceiver powerReceiver = null;

	private ScheduleController intervalScheduler = null;
	
	// Agrego las clases que manejan las conexiones
	WifiStatus wifiConnection = null;
	/**
	 * These are package-private because PowerConnectionReceiver drives them directly; they stay
	 * null when onCreate stops early because the service is switched off.
	 */
	UmtsStatus dataConnection = null;
	BluetoothStatus bluetoothConnection = null;
	AirplaneStatus airplaneConnection = null;
	private AlarmScheduler alarmScheduler = null;
	private ProcessMonitor appModeManager = null;
	private NotificationManager notificationManager = null;
	
	private SettingsTable preferences = null;
	private ApplicationTable profiles = null;

	private ConnectionStateReceiver stateReceiver;	
	
	private boolean showBatteryInfo = true;

	/**
	 * started keeps the setup in onCreate from running twice; starting stays true until setup has
	 * finished, which suppresses dynamic data detection in checkAndChangeConnectivity.
	 */
	private boolean started = false;
	boolean starting = false;

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered; a bind request only refreshes the notifications.
		try {
			updateNotifications();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			updateNotifications();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after it is killed; refresh errors
		// are logged, not rethrown.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		AppLogger.logDebug(logTag, "*******************  CREATED SERVICE *******************");
		super.onCreate();

		try {
			// Set first so the checkAndChangeConnectivity call made during setup skips dynamic
			// data detection.
			starting = true;
			if (started)
				AppLogger.logDebug(logTag, "******************* !!!ALREADY STARTED!!! *******************");
			else {
				started = true;
				app = (RenbeVioApplication) getApplication();
				preferences = app.getSettingsDatabase().getSettingsTable();
				preferences.setListener(this);
				profiles = app.getSettingsDatabase().getApplicationTable();
				profiles.setListener(this);
				sensorManager = null;
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// With the master switch off, the service stops itself without building any
				// connection objects; starting stays true on this path, so onDestroy skips the
				// battery receiver that was never registered.
				if (!preferences.getBoolean("service_on_off")) {
					stopSelf();
				} else {
					intervalScheduler = new ScheduleManager(this);
					intervalScheduler.setListener(this);
					wifiConnection = new WifiStatus(this, this);
					dataConnection = new UmtsStatus(this, this);
					bluetoothConnection = new BluetoothStatus(this, this);
					airplaneConnection = new AirplaneStatus(this, this);
					alarmScheduler = new AlarmScheduler(this);
					registerPowerConnectionReceiver();
					appModeManager = new ProcessMonitor(this);
					// Control type 0 uses the proximity sensor; any other value uses screen on/off
					// broadcasts, and in that case the current screen state is applied once right
					// away.
					if (preferences.getBoolean("connections_status_on_off")) {
						if (preferences.getInteger("connections_control_type") == 0) {
							registerProximitySensor();
						} else {
							registerScreenOnOffReceiver();
							boolean isScreenOn = powerManager.isScreenOn();
							AppLogger.logDebug(logTag, " onCreate is screen" + isScreenOn);
							checkAndChangeConnectivity(isScreenOn, false);
						}
					}

					// Must run after the four status objects exist, since it pushes the delay into
					// each of them.
					applyBandwidthLimit();

					// Stored per-connection switches are sent as app-level events so each status
					// object starts in the chosen state.
					if (preferences.getBoolean("wifi_on_off"))
						wifiConnection.processEvent("EVENT_APP_ENABLE");
					else
						wifiConnection.processEvent("EVENT_APP_DISABLE");
		
					if (preferences.getBoolean("data_on_off"))
						dataConnection.processEvent("EVENT_APP_ENABLE");
					else
						dataConnection.processEvent("EVENT_APP_DISABLE");
					
					if (preferences.getBoolean("btooth_on_off"))
						bluetoothConnection.processEvent("EVENT_APP_ENABLE");
					else
						bluetoothConnection.processEvent("EVENT_APP_DISABLE");

					// Both depend on alarmScheduler and appModeManager, which are created above.
					scheduleNightlyMode();
					applyAppMode();
					
					// Must be set before updateNotifications below, which cancels through
					// notificationManager directly.
					notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
					
					// Seeds the process monitor with the bundle ids of stored app records whose
					// Wi-Fi flag is on.
					if (AppConfig.appModeEnabled) {
						List<ApplicationSettingRecord> appSettings = profiles.findEntriesByWifi(true);
						for (ApplicationSettingRecord appSetting:appSettings) {
							if (appSetting.isWifiOn())
								appModeManager.addApp(appSetting.getBundleId());
						}
					}

					registerStateReceiver();
					updateNotifications();

					// Battery-changed is a sticky broadcast, so registering also delivers the
					// current battery state to the receiver without waiting for a change.
					registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
					
					starting = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Teardown goes receivers first, then notifications, then connection and scheduler
		// objects; each step checks for a service that stopped before setup finished.
		unRegisterProximitySensor();
		unRegisterScreenOnOffReceiver();
		unRegisterPowerConnectionReceiver();
		unRegisterStateReceiver();
		  
		if (notificationManager != null) {
			// Ids 1 and 2 are the battery and service-status notifications posted by
			// updateNotifications.
			notificationManager.cancel(1);
			notificationManager.cancel(2);				
		}
		
		if (wifiConnection != null)
			wifiConnection.release();
		if (dataConnection != null)
			dataConnection.release();
		if (bluetoothConnection != null)
			bluetoothConnection.release();
		if (airplaneConnection != null)
			airplaneConnection.release();
		if (alarmScheduler != null)
			alarmScheduler.end();
		if (appModeManager != null)
			appModeManager.stop();
		if (intervalScheduler != null)
			intervalScheduler.stop();
		// starting turns false in onCreate only after the battery receiver is registered.
		if (!starting)
			unregisterReceiver(batteryReceiver);
		
		AppLogger.logDebug(logTag, "******************* DESTROYED SERVICE *******************");
	}

	/**
	 * Applies an "on" or "off" trigger from a sensor, screen state, the charger or a user switch
	 * to the three connections. forceChange marks a user switch: where the on branch offers a
	 * choice it sends EVENT_APP_* instead of EVENT_DYN_*, and it leaves the interval schedule
	 * untouched. Example: on=false, forceChange=false, with wifi_on_off, connections_status_on_off
	 * and connections_status_wifi all true, sends EVENT_DYN_DISABLE to Wi-Fi and then starts or
	 * stops the interval schedule from interval_status_on_off.
	 */
	void checkAndChangeConnectivity(boolean on, boolean forceChange) {		
		AppLogger.logDebug(logTag, "Start checkAndChangeConnectivity(" + on
				+ "," + forceChange + ")");
		try {
			// Si el airplane mode esta prendido no hago nada
			if (airplaneConnection.getStatus().equals("STATUS_ENABLED")) {
				AppLogger.logDebug(logTag, "   air plane mode... do nothing");
				AppLogger.logDebug(logTag, "End checkAndChangeConnectivity(" + on + "," + forceChange + ")");
				return;
			}
			// Dynamic data detection runs only for non-forced changes after start-up, and only
			// when global dynamic mode is on.
			if (!starting && !forceChange && AppConfig.dynamicMode)
				dataConnection.detectAndChangeUmtsStatus();			
			
			// Turning a connection on requires both its own switch and the
			// connections_status_on_off master switch.
			if (on) {
				if (preferences.getBoolean("wifi_on_off") && preferences.getBoolean("connections_status_on_off")) {
					if (forceChange)
						wifiConnection.processEvent("EVENT_APP_ENABLE");
					else
						wifiConnection.processEvent("EVENT_DYN_ENABLE");
				}
				if (preferences.getBoolean("data_on_off") && preferences.getBoolean("connections_status_on_off")) {
					dataConnection.processEvent("EVENT_DYN_ENABLE");
					if (forceChange)
						dataConnection.processEvent("EVENT_APP_ENABLE");
					else
						dataConnection.processEvent("EVENT_DYN_ENABLE");
				}
				if (preferences.getBoolean("btooth_on_off") && preferences.getBoolean("connections_status_on_off")) {
					bluetoothConnection.processEvent("EVENT_DYN_ENABLE");
					if (forceChange)
						bluetoothConnection.processEvent("EVENT_APP_ENABLE");
					else
						bluetoothConnection.processEvent("EVENT_DYN_ENABLE");
				}

				// Once connections are on, the interval schedule is stopped; a forced switch
				// leaves it as it was.
				if (!forceChange)
					stopIntervalSchedule();

			} else {
				if (AppConfig.dynamicMode && !starting && !forceChange)
					dataConnection.detectAndChangeUmtsStatus();
				
				// Turning off also needs the per-connection connections_status_* flag, so one
				// connection can be excluded from being switched off.
				if (preferences.getBoolean("connections_status_on_off")) {
					// wifi
					if (preferences.getBoolean("wifi_on_off") && preferences.getBoolean("connections_status_wifi")) 
						wifiConnection.processEvent("EVENT_DYN_DISABLE");
					// umts
					if (preferences.getBoolean("data_on_off") && preferences.getBoolean("connections_status_data")) 
						dataConnection.processEvent("EVENT_DYN_DISABLE");					
					// btooth
					if (preferences.getBoolean("btooth_on_off") && preferences.getBoolean("connections_status_bt")) 
						bluetoothConnection.processEvent("EVENT_DYN_DISABLE");					
				}
				
				// After a non-forced off, applyCurrentConnectionMode decides whether the interval
				// schedule runs.
				if (!forceChange)
					applyCurrentConnectionMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.logDebug(logTag, "End checkAndChangeConnectivity(" + on + "," + forceChange + ")");
	}
	
	/**
	 * The given name becomes the broadcast action, and the new state travels in the boolean extra
	 * "enabled".
	 */
	private void broadcastSettingChange(String settingName, boolean status) {
		AppLogger.logDebug(logTag, "send broadcast:" + settingName + " enable:" + status);
		
		Intent intent = new Intent();
		intent.setAction(settingName);
		intent.putExtra("enabled", status);		
		sendBroadcast(intent);
	}
	
	/**
	 * Posts or replaces notification id as an ongoing entry that opens the given intent when
	 * tapped; does nothing until onCreate has set notificationManager.
	 */
	private void showNotification(Intent intent, NotificationInfo info, int id) {
		
		if (notificationManager != null) {
			Notification notificacion = new Notification(info.icon, info.ticker, info.time);
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			
			notificacion.setLatestEventInfo(getApplicationContext(), info.title, info.text, contentIntent);
			
			// The ongoing flag keeps the entry from being cleared by the user.
			notificacion.flags = Notification.FLAG_ONGOING_EVENT;
			notificationManager.notify(id, notificacion);
			
		}
	}

	private void registerProximitySensor() {
		AppLogger.logDebug(logTag, "Start registerProximitySensor()");

		// A null sensorManager marks the sensor as unregistered, so repeated calls register once;
		// unRegisterProximitySensor resets it to null.
		if (sensorManager == null) {
			sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		AppLogger.logDebug(logTag, "End registerProximitySensor()");
	}

	private void unRegisterProximitySensor() {
		AppLogger.logDebug(logTag, "Start unRegisterProximitySensor()");

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}

		AppLogger.logDebug(logTag, "End unRegisterProximitySensor()");
	}

	private void registerScreenOnOffReceiver() {
		AppLogger.logDebug(logTag, "Start registerScreenOnOffReceiver()");
		// A non-null screenReceiver marks it as registered, so a second call does nothing.
		if (screenReceiver == null) {
			IntentFilter screenOnOffIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

			screenReceiver = new ScreenOnOffReceiver(this);
			registerReceiver(screenReceiver, screenOnOffIntentFilter);
		}
		AppLogger.logDebug(logTag, "End registerScreenOnOffReceiver()");
	}

	private void unRegisterScreenOnOffReceiver() {
		AppLogger.logDebug(logTag, "Start unRegisterScreenOnOffReceiver()");
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		AppLogger.logDebug(logTag, "End unRegisterScreenOnOffReceiver()");
	}
	
	private void registerPowerConnectionReceiver() {
		AppLogger.logDebug(logTag, "Start registerPowerConnectionReceiver()");
		// Registers only when the global charger feature is on; otherwise powerReceiver stays null
		// and unregistering is skipped.
		if (powerReceiver == null && AppConfig.chargerReceiverEnabled) {
			IntentFilter powerConnectionIntentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
			powerConnectionIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

			powerReceiver = new PowerConnectionReceiver(this);
			registerReceiver(powerReceiver, powerConnectionIntentFilter);
		}
		AppLogger.logDebug(logTag, "End registerPowerConnectionReceiver()");
	}

	private void unRegisterPowerConnectionReceiver() {
		AppLogger.logDebug(logTag, "Start unRegisterPowerConnectionReceiver()");
		if (powerReceiver != null) {
			unregisterReceiver(powerReceiver);
			powerReceiver = null;
		}
		AppLogger.logDebug(logTag, "End unRegisterPowerConnectionReceiver()");
	}
	
	@Override
	public void onSettingChanged(String key, String value) {
		AppLogger.logDebug(logTag, "Start onSettingsChanged(" + key + ","
				+ value + ")");

		try {
			// Example: wifi_on_off set to "true" while the airplane status is STATUS_ENABLED still
			// sends EVENT_APP_DISABLE.
			boolean airPlaneModeOn = airplaneConnection.getStatus()
					.equals("STATUS_ENABLED");

			if (key.equals("wifi_on_off")) {
				// Si esta en airplane mode dejo el estado en disable
				if (Boolean.parseBoolean(value) && !airPlaneModeOn)
					wifiConnection.processEvent("EVENT_APP_ENABLE");
				else
					wifiConnection.processEvent("EVENT_APP_DISABLE");
			} else if (key.equals("data_on_off")) {
				if (Boolean.parseBoolean(value) && !airPlaneModeOn)
					dataConnection.processEvent("EVENT_APP_ENABLE");
				else
					dataConnection.processEvent("EVENT_APP_DISABLE");
			} else if (key.equals("btooth_on_off")) {
				if (Boolean.parseBoolean(value) && !airPlaneModeOn)
					bluetoothConnection.processEvent("EVENT_APP_ENABLE");
				else
					bluetoothConnection.processEvent("EVENT_APP_DISABLE");
			} else if (key.equals("connections_status_on_off")) {
				// Turning the master switch off drops both sensor and screen listening; turning it
				// on picks the listener from the stored control type.
				if (!Boolean.parseBoolean(value)) {
					unRegisterProximitySensor();
					unRegisterScreenOnOffReceiver();
				} else {
					if (preferences.getInteger("connections_control_type") == 0)
						registerProximitySensor();
					else
						registerScreenOnOffReceiver();
				}
			} else if (key.equals("connections_control_type")) {
				// Both listeners are dropped first so a type change never leaves the old one
				// registered; the new type is parsed from the value passed in, not read back from
				// preferences.
				unRegisterProximitySensor();
				unRegisterScreenOnOffReceiver();
				if (preferences.getBoolean("connections_status_on_off")) {
					if (Integer.parseInt(value) == 0)
						registerProximitySensor();
					else
						registerScreenOnOffReceiver();
				}
			} else if (key.equals("interval_status_on_off")
					|| key.equals("interval_idle")
					|| key.equals("interval_active")) {
			} else if (key.equals("nightlymode_active")
					|| key.equals("nightlymode_start")
					|| key.equals("nightlymode_end")) {
					// Any change to the nightly window reschedules it, or ends it when
					// nightlymode_active is false.
					scheduleNightlyMode();
			} else if (key.equals("bandwidth_limit")) {
				applyBandwidthLimit();
			} else if (key.equals("hide_icon") || key.equals("hide_bt_status")) {
					updateNotifications();
			} else if (key.equals("appmode_active")) {
				applyAppMode();
			} else if (key.equals("app_purchased")) {
				checkAppPurchase();
			} else if (key.equals("wait_change_conn_time")) {
				applyWaitConnTime();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.logDebug(logTag, "End onSettingsChanged()");
	}


	/**
	 * bandwidth_limit is stored as an index into the bandwidth_limit_values array; the entry at
	 * that index is parsed and sent to all four connections as their delay. Example: index 1 picks
	 * the second entry. An index outside the array throws before any delay is set.
	 */
	private void applyBandwidthLimit() {
		int limit = preferences.getInteger("bandwidth_limit");
		String[] limitsStr = getResources().getStringArray(
				R.array.bandwidth_limit_values);

		int limitValue = Integer.parseInt(limitsStr[limit]);
		wifiConnection.setDelay(limitValue);
		dataConnection.setDelay(limitValue);
		bluetoothConnection.setDelay(limitValue);
		airplaneConnection.setDelay(limitValue);
	}	
	
	/**
	 * Rebuilds both ongoing notifications from current preferences and battery state. Id 1 shows
	 * battery status unless hide_bt_status is set, and id 2 shows the service-started text unless
	 * hide_icon is set; a hidden one is cancelled. Needs preferences and notificationManager from
	 * onCreate.
	 */
	final void updateNotifications() {
		Resources r = getResources();
		String title = r.getString(R.string.app_name);
		
		showBatteryInfo = !preferences.getBoolean("hide_bt_status");
		if (!showBatteryInfo)
			notificationManager.cancel(1);			
		else {
			String battInfo = r.getString(R.string.string_battery_info);
			// The icon is looked up by name from the battery level, so level 40 gives drawable
			// ic_menu_battery_40; getIdentifier returns 0 when no drawable has that name.
			int id = getResources().getIdentifier("ic_menu_battery_" + Integer.toString(batteryStatus.getLevel()), "drawable", this.getPackageName());			
			NotificationInfo ni = new NotificationInfo(this, System.currentTimeMillis(), id, battInfo + " " + batteryStatus.getStatusText(), battInfo + " " + batteryStatus.getStatusText(), batteryStatus.toString());
			showNotification(new Intent(this, SCMMainActivity.class), ni, 1);
		}

		if (preferences.getBoolean("hide_icon"))
			notificationManager.cancel(2);			
		else {
			String started = r.getString(R.string.service_started);
			NotificationInfo ni = new NotificationInfo(this, System.currentTimeMillis(), R.drawable.logo_notification, title, title, started);
			showNotification(new Intent(this, SCMMainActivity.class), ni, 2);
		}
		
	}
	
	/**
	 * Only unlocks; a false app_purchased does not relock.
	 */
	private void checkAppPurchase() {
		if (preferences.getBoolean("app_purchased"))
			AppConfig.unlockApp();
	}
	
	/**
	 * Uses the same index-into-array scheme as applyBandwidthLimit, here with
	 * wait_conn_time_values, and applies the result as the change wait time of all four
	 * connections.
	 */
	private void applyWaitConnTime() {
		int value = preferences.getInteger("wait_change_conn_time");
		String[] valuesStr = getResources().getStringArray(
				R.array.wait_conn_time_values);

		int longValue = Integer.parseInt(valuesStr[value]);
		wifiConnection.setChangeWaitTime(longValue);
		dataConnection.setChangeWaitTime(longValue);
		bluetoothConnection.setChangeWaitTime(longValue);
		airplaneConnection.setChangeWaitTime(longValue);
	}
	/**
	 * nightlymode_start and nightlymode_end are minutes after midnight, turned into today's clock
	 * times: 1380 gives 23:00, since 1380 / 60 = 23 and 1380 % 60 = 0.
	 */
	private void scheduleNightlyMode() {
		if (preferences.getBoolean("nightlymode_active")) {
			int starttime = preferences.getInteger("nightlymode_start");
			int endtime = preferences.getInteger("nightlymode_end");
			
			AppLogger.logDebug(logTag, "starttime: " + starttime);
			AppLogger.logDebug(logTag, "endtime: " + endtime);
			 
			Calendar startcal = Calendar.getInstance();
			Calendar endcal = Calendar.getInstance();
			Calendar nowcal = Calendar.getInstance();
			
			startcal.set(Calendar.HOUR_OF_DAY, (starttime / 60));
			startcal.set(Calendar.MINUTE, (starttime % 60));
			startcal.set(Calendar.SECOND, 0);
			
			endcal.set(Calendar.HOUR_OF_DAY, (endtime / 60));
			endcal.set(Calendar.MINUTE, (endtime % 60));			
			endcal.set(Calendar.SECOND, 0);
			
			// For a 23:00 to 07:00 window checked at 12:00, now is after today's end and before
			// today's start, so the airplane status gets EVENT_APP_DISABLE.
			if ((nowcal.before(startcal)) && (nowcal.after(endcal)))
				airplaneConnection.processEvent("EVENT_APP_DISABLE");
			
			// A window crossing midnight is shifted into one real span. With 23:00 to 07:00, at
			// 23:30 the end moves to 07:00 tomorrow; at 06:00 the start moves back to 23:00
			// yesterday.
			if (startcal.after(endcal)) {
				if (nowcal.after(endcal))
					endcal.add(Calendar.DAY_OF_YEAR, 1);
				else
					startcal.add(Calendar.DAY_OF_YEAR, -1);				
			}
			
			alarmScheduler.start(startcal, endcal);
		}
		else
			alarmScheduler.end();
	}
	
	// Quiere decir que voy a aplicar los settings configurados por el usuario
	public void applyCurrentConnectionMode() {
		// interval_status_on_off chooses between running the idle/active interval schedule and
		// stopping it.
		if (preferences.getBoolean("interval_status_on_off")) 
			startIntervalSchedule();
		else 
			stopIntervalSchedule();
	}
	
	/**
	 * interval_idle and interval_active are indexes into their minute arrays, and each entry is
	 * converted to milliseconds. An entry of 5 gives 5 * 60 * 1000 = 300000 ms, and the final
	 * multiplication by 1000L makes the product a long.
	 */
	public void startIntervalSchedule() {
		int idleinterval = preferences.getInteger("interval_idle");
		String[] idleintervaltimes = getResources().getStringArray(
				R.array.idle_intervals_values);

		long idleMillis = Integer.parseInt(idleintervaltimes[idleinterval]) * 60 * 1000L;

		int activeinterval = preferences.getInteger("interval_active");
		String[] activeintervaltimes = getResources().getStringArray(
				R.array.active_intervals_values);

		long activeMillis = Integer.parseInt(activeintervaltimes[activeinterval]) * 60 * 1000L;

		intervalScheduler.start(idleMillis, activeMillis);	
	}
	
	public void stopIntervalSchedule() {
		intervalScheduler.stop();
	}
	
	/**
	 * Does nothing unless app mode is enabled globally in AppConfig; then appmode_active starts or
	 * stops the process monitor.
	 */
	public void applyAppMode() {
		if (AppConfig.appModeEnabled) {
			if (preferences.getBoolean("appmode_active"))
				appModeManager.start();
			else
				appModeManager.stop();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		return;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < event.values.length; i++) {
			if (i > 0)
				msg.append(" , ");
			msg.append(Float.toString(event.values[i]));
		}
		checkAndChangeConnectivity(event.values[0] > 0, false);		
	}

	/**
	 * Saves the new Wi-Fi state under wifi_on_off and announces it with a broadcast;
	 * onProcessChanged and onDataChanged do the same for data and Bluetooth.
	 */
	@Override
	public void onScheduleChanged(boolean wifiIsOn) {
		AppLogger.logDebug(logTag, "Start OnWifiStatusChanged(" + wifiIsOn
				+ ")");

		preferences.put("wifi_on_off", wifiIsOn);
		broadcastSettingChange("com.renbevio.action.settings.wifi.changed", wifiIsOn);
		AppLogger.logDebug(logTag, "End OnWifiStatusChanged()");
	}

	@Override
	public void onProcessChanged(boolean dataIsOn) {
		AppLogger.logDebug(logTag, "Start OnUMTSStatusChanged(" + dataIsOn
				+ ")");

		preferences.put("data_on_off", dataIsOn);
		broadcastSettingChange("com.renbevio.action.settings.umts.changed", dataIsOn);
		AppLogger.logDebug(logTag, "End OnUMTSStatusChanged()");
	}

	@Override
	public void onDataChanged(boolean bluetoothIsOn) {
		AppLogger.logDebug(logTag, "Start OnBToothDataChanged("
				+ bluetoothIsOn + ")");

		preferences.put("btooth_on_off", bluetoothIsOn);
		broadcastSettingChange("com.renbevio.action.settings.btooth.changed", bluetoothIsOn);
		
		AppLogger.logDebug(logTag, "End OnBToothDataChanged()");
	}

	/**
	 * Entry point for a user switch: forceChange is true, so app-level events are sent and the
	 * interval schedule is left alone.
	 */
	public void switchConnections(boolean on) {
		AppLogger.logDebug(logTag, "Start onSwitchConnections(" + on + ")");
		checkAndChangeConnectivity(on, true);		
		AppLogger.logDebug(logTag, "End onSwitchConnections()");
	}

	@Override
	public void onStateChanged(boolean airPlaneModeOn) {
		AppLogger.logDebug(logTag, "Start OnAirPlaneModeChanged(" + airPlaneModeOn + ")");
		AppLogger.logDebug(logTag, "End OnAirPlaneModeChanged()");
	}	

	/**
	 * Listens for the five custom actions with a ConnectionStateReceiver bound to this service; a
	 * non-null field limits it to one registration.
	 */
	public void registerStateReceiver() {
		if (stateReceiver == null) {
			IntentFilter filter = new IntentFilter();
		    filter.addAction("com.renbevio.action.airmode.changed");
		    filter.addAction("com.renbevio.action.process.changed");
		    filter.addAction("com.renbevio.manager.schedule.off");
		    filter.addAction("com.renbevio.manager.schedule.on");
		    filter.addAction("com.renbevio.activity.changed");
			stateReceiver = new ConnectionStateReceiver(this);		    
			registerReceiver(stateReceiver, filter);
		}
	}
	
	public void unRegisterStateReceiver() {
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}		
	}
	
	/**
	 * Adds or removes one bundle id from the process monitor when a per-app setting flips; ignored
	 * unless app mode is enabled in AppConfig.
	 */
	@Override
	public void onAppSettingChanged(String bundleId, boolean enabled) {
		if (AppConfig.appModeEnabled) {
			if (!enabled)
				appModeManager.removeApp(bundleId);
			else
				appModeManager.addApp(bundleId);
		}		
	}
	
	/**
	 * Created together with the service instance, before onCreate runs; the battery receiver
	 * reaches this object through its service reference, and updateNotifications reads from it.
	 */
	BatteryStatus batteryStatus = new BatteryStatus();
	private BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(this);
}
